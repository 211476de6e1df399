package com.gartanex.qtconnect.ui.passcode;

import e.j.b.a.a.m.b;

/**
 * The app's passcode screen, started with extra "type": 0 enables the passcode (entered twice),
 * 2 changes it (current one first), 4 unlocks the app. The LolliPin screen does the work.
 */
public class CustomPinActivity extends b {
}
