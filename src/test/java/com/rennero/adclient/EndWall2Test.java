/*
 * Robolectric test of EndWall2: with the static showEndWall flag set, the first launch loads
 * endWallUrl with a random query into its web view, and a second launch immediately starts EndWall
 * and finishes.
 */
package com.rennero.adclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.km.ghostcamera.R;
import com.km.ghostcamera.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndWall2Test {

    @Test
    public void showsTheEndWallPageOnceThenHandsOverToEndWall() throws Exception {
        EndWall2.showEndWall = true;
        EndWall2 wall = Robolectric.buildActivity(EndWall2.class).setup().get();
        WebView web = wall.findViewById(R.id.adWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(EndWall2.endWallUrl + "?random="));
        Screens.shot(wall, "endwall");

        // The flag is static and is not set again here, so this launch must hand over to EndWall
        // rather than show the page.
        EndWall2 second = Robolectric.buildActivity(EndWall2.class).setup().get();
        assertEquals(EndWall.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
