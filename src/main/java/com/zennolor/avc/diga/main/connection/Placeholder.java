/*
 * Empty package-private class with no fields, methods or explicit constructors.
 */
package com.zennolor.avc.diga.main.connection;

class Placeholder {
}
