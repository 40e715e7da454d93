package com.bellera.app.top.uilayer.cardentry.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bellera.app.top.R;
import com.bellera.app.top.utility.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The card page (debit, EBT, cash and gift) is restored when the system recreates its activity, as after a rotation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class CardModeTypeFragmentTest {

    @Test
    public void theCardPageIsRestoredWhenItsActivityIsRecreated() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme_Base);
        FragmentActivity activity = controller.setup().get();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("SUM_AMOUNTS", new ArrayList<>(Arrays.asList("$1.00", "$2.00", "$3.00", "$4.00")));
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CardModeTypeFragment(bundle, type -> { }, type -> { }), "card").commitNow();

        controller.recreate();
        Fragment restored = controller.get().getSupportFragmentManager().findFragmentByTag("card");
        assertTrue(restored instanceof CardModeTypeFragment);
        assertNotNull(restored.getView());
    }
}
