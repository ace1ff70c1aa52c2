/*
 * A Robolectric test of the help screen. It checks the title and the four pages, shows that
 * PageIndicatorView's private count and selection fields follow the ViewPager, and checks the
 * background image and three texts on the second page.
 */
package com.welmera.smalllovely2.ui.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rd.PageIndicatorView;
import com.welmera.smalllovely2.AppTestCase;
import com.welmera.smalllovely2.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpActivityTest extends AppTestCase {

    @Test
    public void fourPagesWithTheSecondExplainedAndTheIndicatorFollowing() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        PageIndicatorView indicator = (PageIndicatorView) activity.findViewById(R.id.pageIndicatorView);

        assertEquals(activity.getString(R.string.help), ((TextView) activity.findViewById(R.id.title_text)).getText());
        assertEquals(4, pager.getAdapter().getCount());
        // The indicator has no getters used here, so its count and selection are read by
        // reflection.
        assertEquals(4, getField(indicator, "count"));
        assertEquals(0, getField(indicator, "selection"));

        pager.setCurrentItem(1);
        assertEquals(1, getField(indicator, "selection"));
        View second = pager.findViewById(R.id.iv_help1);
        // getCreatedFromResId gives the drawable resource the background was inflated from.
        assertEquals(R.drawable.image_phone2_ifind, shadowOf(second.getBackground()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.help_text4_ifind), ((TextView) pager.findViewById(R.id.help_text0)).getText());
        assertEquals(activity.getString(R.string.help_text5_ifind), ((TextView) pager.findViewById(R.id.help_text1)).getText());
        assertEquals(activity.getString(R.string.help_text6_ifind), ((TextView) pager.findViewById(R.id.help_text2)).getText());

        // Jumping straight to the last page, index 3, moves the indicator there too.
        pager.setCurrentItem(3);
        assertEquals(3, getField(indicator, "selection"));
    }
}
