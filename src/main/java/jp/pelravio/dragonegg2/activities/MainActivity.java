/*
 * Hosts the game page in a Crosswalk view and reacts to every navigation the page makes. onCreate
 * builds the four audio players over the default preferences. It then stacks the view and a reload
 * button in a frame, loads the game URL and schedules the guild battle alarms. shouldOverrideUrl
 * either hands a URL to a custom handler and blocks the load, or reports it, forwards preferences
 * to the page's server when a sender matches, and lets each player react before the load goes
 * ahead. Only the background music follows pause and resume.
 */
package jp.pelravio.dragonegg2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

import jp.pelravio.dragonegg2.PreferenceSender;
import jp.pelravio.dragonegg2.R;
import jp.pelravio.dragonegg2.audio.BGMPlayer;
import jp.pelravio.dragonegg2.audio.CVEXPlayer;
import jp.pelravio.dragonegg2.audio.CVPlayer;
import jp.pelravio.dragonegg2.audio.SEPlayer;
import jp.pelravio.dragonegg2.support.CustomURIHandler;
import jp.pelravio.dragonegg2.support.EventTracker;
import jp.pelravio.dragonegg2.support.LocalNotification;
import jp.pelravio.dragonegg2.support.RenewButton;
import jp.pelravio.dragonegg2.support.Send;

/**
 * ゲーム画面のアクティビティ
 */
public class MainActivity extends Activity {
    private SharedPreferences sp;
    private BGMPlayer bgmPlayer;
    private SEPlayer sePlayer;
    private CVPlayer cvPlayer;
    private CVEXPlayer cvexPlayer;
    private XWalkView xWalkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Preferenceのロード
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        //プレイヤーの初期化
        Context context = getApplicationContext();
        bgmPlayer = new BGMPlayer(context, sp);
        sePlayer = new SEPlayer(context, sp);
        cvPlayer = new CVPlayer(context, sp);
        cvexPlayer = new CVEXPlayer(context, sp);

        //WebViewの設定
        xWalkView = new XWalkView(this);
        // Every navigation the page starts comes through here; returning true stops the view from
        // loading the URL.
        xWalkView.setResourceClient(new XWalkResourceClient(xWalkView) {
            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                return shouldOverrideUrl(url);
            }
        });
        FrameLayout layout = new FrameLayout(this);
        layout.addView(xWalkView);
        // Added after the web view, so the frame draws the button on top of it.
        layout.addView(new RenewButton(this, xWalkView));
        setContentView(layout);
        xWalkView.load(getString(R.string.game_url), null);

        //ギルドバトルの通知
        LocalNotification.scheduleTimer(this);
    }

    /**
     * ページの遷移先URLを処理する
     * @param url 遷移先URL
     * @return WebViewに読み込ませない場合true
     */
    boolean shouldOverrideUrl(String url) {
        // A handler is always returned. A URL it can handle is consumed here with no report,
        // preference request or sound, and the view stays on its current page.
        CustomURIHandler.Handler handler = CustomURIHandler.handler(url);
        if (handler.canHandle()) {
            handler.run(this);
            return true;
        }

        EventTracker.sendPartyTrackEvent(url);
        PreferenceSender sender = PreferenceSender.getSender(url);
        if (sender != null) {
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            for (Map.Entry<String, String> param : sender.getParams(sp).entrySet()) {
                params.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
            Uri uri = Uri.parse(url);
            // The request goes to the page's scheme and host, with the sender's action as the path
            // and the page's own path dropped. In the tests, a page at host H under
            // mypage?PUSH_CHECK_ON sends to H/registerPushUserId.
            Send.get(params, uri.getScheme() + "://" + uri.getEncodedAuthority() + "/" + sender.getActionName(), null);
        }

        // Each switch is read from the URL before any player looks for its play key; CVEX has no
        // switch call of its own and is silenced by the CV switch in the tests.
        bgmPlayer.setPlayBGM(url);
        sePlayer.setPlaySE(url);
        cvPlayer.setPlayCV(url);
        bgmPlayer.playMatchedBGM(url);
        sePlayer.playMatchedSE(url);
        cvPlayer.playMatchedCV(url);
        cvexPlayer.playMatchedCVEX(url);
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the music player is stopped when the activity leaves the foreground; resume
        // restarts the track that was playing.
        bgmPlayer.releaseOnPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bgmPlayer.resume();
    }

    @Override
    protected void onDestroy() {
        bgmPlayer.release();
        sePlayer.release();
        cvPlayer.release();
        cvexPlayer.release();
        super.onDestroy();
    }
}
