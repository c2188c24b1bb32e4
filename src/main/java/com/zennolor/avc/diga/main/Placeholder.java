/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zennolor.avc.diga.main;

class Placeholder {}
