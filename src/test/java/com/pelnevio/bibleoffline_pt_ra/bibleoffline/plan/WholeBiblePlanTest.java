/*
 * Follows the whole-Bible card from the plans list into the main activity's PlanFragment. It
 * checks the first day's chapter, ticks it, moves to the next day and opens that day's first
 * chapter in the reader. The tick is seen in i_plano_r_sel, whose first semicolon-separated field
 * becomes "1". Opening a chapter writes "livro" and "cap" and swaps PlanFragment for HomeFragment.
 * Preferences are cleared before and after the test.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pelnevio.bibleoffline_pt_ra.AppHost;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanosNewActivity;
import com.pelnevio.bibleoffline_pt_ra.paid.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The pt-BR qualifier makes the chapter labels and verse text the Portuguese ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class WholeBiblePlanTest {

    @Before
    public void startLikeTheHost() {
        AppHost.options().edit().clear().commit();
        // the facebook-core library's manifest adds this provider, which the host creates at start
        org.robolectric.Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        AppHost.bindServices();
    }

    @After
    public void clearOptions() {
        AppHost.options().edit().clear().commit();
    }

    @Test
    public void wholeBibleCardOpensThePlanInTheReader() throws Exception {
        Activity plans = AppHost.start(new Intent(AppHost.app(), PlanosNewActivity.class));
        AppHost.settle();
        RecyclerView all = (RecyclerView) plans.findViewById(R.id.recTodos);
        // The list is measured and laid out by hand so that the holder for position 0 exists
        // before it is clicked.
        all.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        all.layout(0, 0, 1080, all.getMeasuredHeight());
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toReader = shadowOf(plans).getNextStartedActivity();
        // The card starts the main activity with classw "plano", and the main activity started
        // with it shows PlanFragment.
        assertEquals("plano", toReader.getStringExtra("classw"));

        YourAppMainActivity main = (YourAppMainActivity) AppHost.start(toReader);
        AppHost.settle();
        // Pending fragment transactions are run so that findFragmentById sees the fragment already
        // placed in the container.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(PlanFragment.class, shown.getClass());
        List<String> texts = AppHost.texts(shown.getView());
        // 60 chapters over the 60 days they clamp the plan to: one chapter a day, none doubled
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Gênesis 1", "Abrir na Bíblia")));
        assertFalse(texts.toString(), texts.contains("Gênesis 2"));

        // the day's chapters are checked off and kept
        LinearLayout day = (LinearLayout) shown.getView().findViewById(R.id.linearLayout1);
        // The first child of the day layout is the check for the day's first chapter.
        day.getChildAt(0).performClick();
        assertEquals("1", AppHost.options().getString("i_plano_r_sel", "").split(";")[0]);

        // next day
        shadowOf(main).clickMenuItem(R.id.plano_avancar);
        // The day layout is fetched again after advancing, and its first check now reads Gênesis
        // 2.
        day = (LinearLayout) shown.getView().findViewById(R.id.linearLayout1);
        assertEquals("Gênesis 2", ((CheckBox) day.getChildAt(0)).getText().toString());

        // its first chapter in the reader
        day.getChildAt(day.getChildCount() - 1).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        AppHost.settle();
        assertEquals("01O", AppHost.options().getString("livro", ""));
        assertEquals(2, AppHost.options().getInt("cap", 0));
        assertEquals(HomeFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertTrue(AppHost.verses(main).contains("1. Assim ficaram prontos o céu e a terra, com tudo o que há neles."));
    }
}
