/*
 * Application subclass with no body, so it keeps the platform's default behaviour.
 */
package com.zalrelor.musicplayer

import android.app.Application

class ZalreLorApp : Application()
