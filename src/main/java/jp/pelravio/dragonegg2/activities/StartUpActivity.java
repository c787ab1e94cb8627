/*
 * Shows the title screen: on creation it migrates stored preferences, builds a character-voice
 * player from the default shared preferences and sets up a pulsing start button. Tapping the
 * button opens MainActivity and plays one voice clip picked at random by weight. Each resume
 * records the install referrer from the launching intent.
 */
package jp.pelravio.dragonegg2.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;

import java.util.HashMap;
import java.util.Random;

import jp.pelravio.dragonegg2.R;
import jp.pelravio.dragonegg2.audio.CVPlayer;
import jp.pelravio.dragonegg2.support.EventTracker;
import jp.pelravio.dragonegg2.support.PreferenceMigrator;

/**
 * タイトル画面のアクティビティ
 */
public class StartUpActivity extends Activity {
    /**
     * Created in onCreate with the application context. Read by playVoiceRandom, which skips
     * playback while it is null.
     */
    private CVPlayer cvPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setButton looks up the start button. Preference migration
        // runs before the default preferences are read for the player.
        setContentView(R.layout.startup);

        //ストレージ移管
        PreferenceMigrator.migrate("activities.MainActivity", this);
        //Preferenceのロード
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        //CVプレイヤーの初期化
        cvPlayer = new CVPlayer(getApplicationContext(), sp);
        //ボタンの設定
        setButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // インテントからインストールリファラーを保存
        EventTracker.saveInstallationReferrer(this, getIntent());
    }

    /**
     * ボタンの設定
     */
    private void setButton() {
        //ボタン取得
        ImageButton btn = findViewById(R.id.startButton);
        //押下時のイベント設定
        btn.setOnClickListener(new View.OnClickListener() {

            // The voice is requested after startActivity, so it plays during the move to
            // MainActivity through this activity's own CVPlayer.
            public void onClick(View v) {
                //遷移準備
                Intent intent = new Intent(StartUpActivity.this, MainActivity.class);
                //既存のMainActivityより上のアクティビティを破棄して遷移する
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //遷移
                startActivity(intent);
                //キャラクターボイスの再生
                playVoiceOnTapStartButton();
            }
        });
        //アニメーション設定(点灯を繰り返すアニメーションにする)
        AlphaAnimation alpha = new AlphaAnimation(1,0.3f);
        // With REVERSE and INFINITE repeat, opacity goes from 1 to 0.3 in 1 s and back in 1 s, so
        // one full blink takes 2 s and repeats for as long as the animation runs.
        alpha.setDuration(1000);
        alpha.setRepeatMode(Animation.REVERSE);
        alpha.setRepeatCount(Animation.INFINITE);
        //アニメーションセット
        btn.startAnimation(alpha);
    }

    /**
     * ボタンタップ時のボイス再生
     */
    void playVoiceOnTapStartButton(){
        //CV完全一致タグと出現率マップ
        HashMap<String, Integer> cvRateMap = new HashMap<String, Integer>() {{
            //ボタンタップ
            put("voice_00086", 20);
            // Weights total 101: each of the five 20-weight clips plays with chance 20/101 (about
            // 19.8%), and voice_00091 with 1/101. Each key is later found by substring inside
            // CVPlayer's voice list. The map is rebuilt on every tap.
            put("voice_00087", 20);
            put("voice_00088", 20);
            put("voice_00089", 20);
            put("voice_00090", 20);
            put("voice_00091", 1);
        }};
        //出現率に従ってランダムに再生
        playVoiceRandom(cvRateMap);
    }

    /**
     * 出現率に従ってランダムにボイスを再生する
     * @param cvRateMap 一致するキーとその出現率のマップ
     */
    void playVoiceRandom(HashMap<String, Integer> cvRateMap) {
        // Sum of all weights. An empty map leaves it at 0, and nextInt(0) throws
        // IllegalArgumentException.
        int sum = 0;
        for (Integer rate : cvRateMap.values()) {
            sum += rate;
        }
        int r = new Random().nextInt(sum);
        // r starts in 0..sum-1. Rates are subtracted in HashMap iteration order, and the first key
        // that brings r below zero is played.
        for (String cvKey : cvRateMap.keySet()) {
            // Example with the tap map (sum 101) and r = 45, if iteration visits 00086, 00087 and
            // 00088 first: 45−20=25, 25−20=5, 5−20=−15, so voice_00088 plays. Since r starts below
            // sum and all weights together subtract sum, some key always drives r below zero.
            r -= cvRateMap.get(cvKey);
            if (r < 0) {
                if (cvPlayer != null) cvPlayer.playMatchedCV(cvKey);
                break;
            }
        }
    }
}
