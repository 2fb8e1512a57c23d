/*
 * Finds the app's launcher activity through the package manager, starts it, and waits until it
 * starts the next screen. That next screen is then built as the home screen, and the test waits
 * until a list in it has data rows. The test then walks the view tree to print the visible texts
 * and the selected bottom tab, and renders the decor view into a PNG file. The two helpers are
 * depth-first recursive walks over the same view tree. Each wait polls through Jobs.waitFor, and
 * each poll advances the main looper so that posted and delayed work can run.
 */
package com.evmero.ihp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its launcher does, against the backend replacement, and shows the home screen:
 * prints its visible texts and the selected tab, and saves target/home-screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(IhpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the manifest's launcher entry, not from a fixed class, so
        // the test follows whichever activity the manifest names.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass fails with a ClassCastException if the launcher class is not an Activity;
        // setup() takes the activity through create, start and resume.
        final ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        System.out.println("launched " + splash.get().getLocalClassName() + " (backend " + System.getProperty("ihp.host") + ")");

        // A one-element array lets the anonymous condition hand back the intent it finds, because
        // captured locals must stay final.
        final Intent[] next = new Intent[1];
        Jobs.waitFor("the splash to start the next screen", new Jobs.Condition() {
            @Override
            public boolean holds() {
                // Each poll moves the main looper clock 100 ms, so delayed work posted by the
                // splash can come due.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                next[0] = shadowOf(splash.get()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // The splash is paused before the next activity is built and resumed, in the order the
        // platform uses when one activity replaces another.
        splash.pause();
        final Activity home = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        // The splash is stopped and destroyed only if it finished itself; otherwise it is left
        // paused.
        if (splash.get().isFinishing()) {
            splash.stop().destroy();
        }
        System.out.println("then " + home.getLocalClassName());

        // A list with rows besides its headers and footers means data has arrived and been bound,
        // not just that the layout exists.
        Jobs.waitFor("the home screen's list", new Jobs.Condition() {
            @Override
            public boolean holds() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return filledList(home.getWindow().getDecorView()) != null;
            }
        });
        // One more second of looper time lets work that is still pending run before texts and
        // pixels are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View decor = home.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        visibleTexts(decor, texts);
        System.out.println("home screen shows:" + texts);
        // Each child of the bottom switch is one tab; every child marked selected is printed, so
        // several lines appear if more than one is selected.
        ViewGroup bottom = (ViewGroup) home.findViewById(R.id.home_bottom_switch);
        for (int i = 0; i < bottom.getChildCount(); i++) {
            if (bottom.getChildAt(i).isSelected()) {
                System.out.println("selected tab: " + ((TextView) bottom.getChildAt(i).findViewById(R.id.bottom_item_text)).getText());
            }
        }

        // The bitmap takes the decor view's laid-out size: w360dp-h640dp at xhdpi (2x) gives a 720
        // by 1280 pixel screen. createBitmap rejects a width or height of zero, so layout must
        // already have run.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which is the project folder
        // when the test is run through Maven.
        File png = new File("target/home-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen saved to " + png.getAbsolutePath());
    }

    /** The first shown list under view that holds a row besides its headers and footers, or null. */
    static ListView filledList(View view) {
        // A shown list ends its branch: its children are not searched, even when it has no data
        // rows.
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            // getCount includes header and footer views, so only a count above their sum means an
            // adapter row exists; with 1 header, 1 footer and a count of 2, this returns null.
            return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount() ? list : null;
        }
        // Children are searched in index order, and the first match found depth-first is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = filledList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    private static void visibleTexts(View view, StringBuilder texts) {
        // A view that is not shown, or that is fully clipped off screen (getGlobalVisibleRect
        // returns false), is skipped together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Each non-empty text is added on its own line, indented by two spaces, in depth-first
        // order. Buttons and other TextView subclasses count as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
