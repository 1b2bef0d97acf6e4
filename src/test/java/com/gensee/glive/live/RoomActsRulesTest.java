/*
 * Robolectric tests of the app's own rules without a room or a server: vote answer checks on
 * VoteGroup, the roll-call count down in RollcallHolder, the new-packet flag in HongbaoImpl, and
 * RewardHolder's checks before a tip is paid. The holder tests inflate their layouts under a bare
 * Activity and pass null as the holder's second argument. Some tests set shared singletons
 * (RTLive's roll-call listener, GenseeConfig's login, RTSharedPref) and reset them at their end,
 * since the class has no @After. Screen updates posted to the main looper are run by idling it
 * before assertions.
 */
package com.gensee.glive.live;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gensee.Phone;
import com.gensee.common.GenseeConfig;
import com.gensee.common.RTSharedPref;
import com.gensee.core.RTLive;
import com.gensee.entity.LoginResEntity;
import com.gensee.holder.RollcallHolder;
import com.gensee.holder.hongbao.impl.HongbaoImpl;
import com.gensee.holder.reward.RewardHolder;
import com.gensee.vote.VoteAnswer;
import com.gensee.vote.VoteGroup;
import com.gensee.vote.VoteQuestion;
import com.gensee.webcast.R;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own rules under the room's acts, whatever the server does: when a vote may be
 * submitted, the roll call's count down, what a grab's result gives, which tip amounts are taken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RoomActsRulesTest {

    /**
     * Builds a question of the given type with one VoteAnswer per option text; with no options the
     * answer array is empty, as for a text question.
     */
    private static VoteQuestion question(String type, String... options) {
        VoteQuestion q = new VoteQuestion();
        q.setM_strType(type);
        VoteAnswer[] answers = new VoteAnswer[options.length];
        for (int i = 0; i < options.length; i++) {
            answers[i] = new VoteAnswer();
            answers[i].setM_strText(options[i]);
        }
        q.setArrayAnswers(answers);
        return q;
    }

    @Test
    public void aVoteIsSubmittableWithOneAnswerAndCompleteWithAllAndABlankTextIsNoAnswer() {
        VoteQuestion single = question("single", "Tuesday", "Thursday");
        VoteQuestion text = question("text");
        VoteGroup vote = new VoteGroup();
        vote.setArrayQuestions(new VoteQuestion[]{single, text});
        // Nothing chosen and no text yet, so there is no answer at all.
        assertFalse(vote.haveAnswer());

        // Text of only spaces counts as no answer.
        text.setM_strAnwser("   ");
        assertFalse(vote.haveAnswer());
        // Choosing the second option of the single-choice question is enough for one answer.
        single.getM_answers().get(1).setM_bChoose(true);
        assertTrue(vote.haveAnswer());
        // a forced vote needs every question
        assertFalse(vote.haveAllAnswer());
        text.setM_strAnwser("More demos");
        assertTrue(vote.haveAllAnswer());
    }

    @Test
    public void theRollCallCountsDownInMinutesAndSecondsAndOneWithNoTimeIsOverAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = LayoutInflater.from(activity).inflate(R.layout.rollcall_layout, null);
        // The holder takes the inflated view; null is passed as its second argument.
        RollcallHolder holder = new RollcallHolder(view, null);
        TextView title = (TextView) view.findViewById(R.id.rollcall_title_tv);

        // 125 seconds is 2 minutes and 5 seconds, shown with two digits each as "02 : 05".
        holder.onRollcall(125);
        // Runs what was posted to the main looper so the view shows the update.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("02 : 05", ((TextView) view.findViewById(R.id.rollcall_goint_time_tv)).getText().toString());
        assertEquals("Roll call", title.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.rollcall_poging_roll_btn).getVisibility());

        // A roll call with no time left is over at once: the finish layout shows and the running
        // one is gone.
        holder.onRollcall(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Roll call is over", title.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.rollcall_finish_ly).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rollcall_going_rl).getVisibility());
        // Clears the roll-call listener on the RTLive singleton so no later test inherits one.
        RTLive.getIns().setOnRollcallListener(null);
    }

    @Test
    public void onlyAGrabWithAShareMarksANewRedPacket() {
        HongbaoImpl hongbao = new HongbaoImpl();
        // Per the assertion messages, result 1 is "none left" and result 2 is "grabbed already";
        // neither marks a new packet.
        hongbao.onHongbaoGrabHongbao(1, "hb1", 0);
        assertFalse("none left", hongbao.isHaveNewHongbao());
        hongbao.onHongbaoGrabHongbao(2, "hb1", 0);
        assertFalse("grabbed already", hongbao.isHaveNewHongbao());
        // GRAB_OK with an amount of 0 still marks nothing.
        hongbao.onHongbaoGrabHongbao(HongbaoImpl.GRAB_OK, "hb1", 0);
        assertFalse("an empty share", hongbao.isHaveNewHongbao());
        // Only GRAB_OK with a share above zero (152 here, on another packet) sets the flag.
        hongbao.onHongbaoGrabHongbao(HongbaoImpl.GRAB_OK, "hb2", 152);
        assertTrue(hongbao.isHaveNewHongbao());
    }

    @Test
    public void aTipIsPaidOnlyWithAlipayOnAndAnAmountAboveNothing() {
        // a site login whose site takes Alipay; the order needs the room's site (none here)
        GenseeConfig.getIns().setLoginResEntity(new Gson().fromJson("{\"aliPaySupport\":true}", LoginResEntity.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = LayoutInflater.from(activity).inflate(R.layout.reward_layout, null);
        new RewardHolder(view, null).init();
        // This Phone is used only to read the toasts the holder shows.
        Phone phone = new Phone();
        TextView amount = (TextView) view.findViewById(R.id.reward_amount_et);
        View pay = view.findViewById(R.id.reward_pay_btn);

        // With the room's Alipay key at 0, pay is refused before the amount is looked at.
        RTSharedPref.getIns().putInt(RTLive.KEY_DASHANG_ALIPAY, 0);
        pay.performClick();
        assertEquals("Tips can not be paid in this room.", phone.toast());

        RTSharedPref.getIns().putInt(RTLive.KEY_DASHANG_ALIPAY, 1);
        // Zero, a negative number and text that is not a number all get the same toast.
        for (String wrong : new String[]{"0", "-5", "abc"}) {
            amount.requestFocus();
            amount.setText(wrong);
            pay.performClick();
            assertEquals(wrong, "Please enter an amount above zero.", phone.toast());
        }
        // a right amount goes on to the order
        amount.setText("1000.01");
        // 1000.01 passes the amount check and reaches ordering, which fails with no room site.
        pay.performClick();
        assertEquals("Could not create the order. Please try again.", phone.toast());
        // Resets the stored prefs and the login so later tests start without them.
        RTSharedPref.getIns().clear();
        GenseeConfig.getIns().setLoginResEntity(null);
    }
}
