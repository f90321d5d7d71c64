package com.pelviria.jeffclub;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelviria.jeffclub.activities.MainActivity;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.utils.SharedUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the main screen as the app opens it, on Home once its events are loaded. */
public class HomeScreen {

    public final MainActivity main;

    public HomeScreen() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(BaseApplication.getContext(), MainActivity.class)).setup().get();
        AppTest.waitFor("Home's events", () -> pager().getAdapter() != null && pager().getAdapter().getCount() > 0);
    }

    public ViewPager pager() {
        return main.findViewById(R.id.homeViewPager);
    }

    /** Touches the pager (which stops its auto-advance), then pages to the event with this id. */
    public Event show(int id) {
        long now = SystemClock.uptimeMillis();
        pager().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ArrayList<Event> events = SharedUtils.getInstance(main).getEvents();
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getId() == id) {
                pager().setCurrentItem(i, false);
                AppTest.settle(100);
                return events.get(i);
            }
        }
        throw new AssertionError("Home shows no event " + id);
    }

    /** Clicks a button of the bottom bar; returns what the app started for a result, checked against the event. */
    public Intent click(int buttonId, Class<?> screen, int eventId) {
        main.findViewById(buttonId).performClick();
        AppTest.settle(100);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Event event = intent.getParcelableExtra("EXTRA_EVENT");
        assertNotNull(event);
        assertEquals(eventId, event.getId());
        return intent;
    }

    /** Hands a result back to Home for the screen it started with this Intent. */
    public void result(Intent started, int resultCode) {
        shadowOf(main).receiveResult(started, resultCode, null);
    }

    /** The visible texts under a view, lists laid out first (at their own width), one per line, empty ones left out. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            int width = view.getWidth() > 0 ? view.getWidth() : 1080;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            view.layout(view.getLeft(), view.getTop(), view.getLeft() + width, view.getTop() + 4000);
        }
        if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
