package com.jalritra.plus;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Not a test: the README's start command. Opens the phone (LAUNCHER) or TV (LEANBACK_LAUNCHER)
 * launcher activity as the system would, follows what it opens, prints the texts on the screen and
 * writes a PNG of it. Settings: -Dstart.face=phone|tv, -Dstart.png=FILE, -Dstart.wait=MS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        boolean tv = "tv".equals(System.getProperty("start.face", "phone"));
        Activity first = Screens.launch(tv ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER);
        Activity shown = Screens.follow(first, Long.parseLong(System.getProperty("start.wait", "5000")));
        File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
        Screens.png(shown, png, tv ? 1280 : 720, tv ? 720 : 1280);
        System.out.println("SCREEN " + shown.getClass().getName());
        for (String text : Screens.texts(shown)) System.out.println("  | " + text);
        System.out.println("PNG " + png);
    }
}
