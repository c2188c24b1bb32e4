/*
 * A MoviePlayerBase with no overrides of its own, so every base default applies.
 */
package com.zennolor.avc.diga.main.player;

public class DefaultPlayer extends MoviePlayerBase {
}
