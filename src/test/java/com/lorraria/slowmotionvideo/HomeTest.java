package com.lorraria.slowmotionvideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorraria.slowmotionvideo.activity.MainActivity;
import com.lorraria.slowmotionvideo.activity.PrivacyPolicy;
import com.slowmo.slowmotion.R;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void privacyPolicyOpensFromHomeAndBackReturns() {
        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.btnPrivacyPolicy).performClick();
        PrivacyPolicy policy = next(home, PrivacyPolicy.class);
        policy.findViewById(R.id.btnBack).performClick();
        assertTrue(policy.isFinishing());
    }
}
