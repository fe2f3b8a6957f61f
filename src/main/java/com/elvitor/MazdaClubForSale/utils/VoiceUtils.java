/*
 * Plays a message bean's voice file with a MediaPlayer and shows two animation images while it
 * plays. palyVoice always stops current playback first. A repeat call with the same bean then only
 * stops, while a different bean starts playing. The completion listener releases the player and
 * hides the images. isPlaying is static, so every instance shares it.
 */
package com.elvitor.MazdaClubForSale.utils;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.android.common.logging.Log;
import com.elvitor.MazdaClubForSale.bean.ButlerMessageBean;

import java.io.File;
import java.io.IOException;

public class VoiceUtils {

    private static final String TAG = "VoicePlayClickListener";
    private AnimationDrawable voiceAnimation = null;
    Activity activity;
    BaseAdapter adapter;
    MediaPlayer mediaPlayer = null;
    public static boolean isPlaying = false;

    /**
     * The bean last started; a later call with an equal bean is treated as a stop.
     */
    ButlerMessageBean bean;

    public VoiceUtils(Activity activity, BaseAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }


    ImageView animationImage;
    ImageView animationImage2;

    public void palyVoice(ButlerMessageBean bean, ImageView animationImage, ImageView animationImage2) {
        this.animationImage = animationImage;
        this.animationImage2 = animationImage2;

        try {
            stopPlayVoice(); // 停止当前播放
        } catch (Exception e) {
        }

        mediaPlayer = new MediaPlayer();


        File file = new File(bean.getVoiceFilePath());
        Log.d("mzd",bean.getVoiceFilePath()+"---->"+file.exists());

        // The same path string goes to setDataSource below whether or not it exists as a local
        // file.
        if (!file.exists()) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Log.d("mzd",bean.getVoiceFilePath());

        }

        //重复点击则停止
        if (bean.equals(this.bean)) {
            // bean is not cleared when playback completes. So after a message finishes, the next
            // tap on it only clears the selection, and the tap after that plays it again.
            this.bean = null;
            // Nothing plays this time, so the new player goes at once.
            mediaPlayer.release();
            mediaPlayer = null;
        } else {
            this.bean = bean;
            try {
                // A failure in setDataSource or prepare is swallowed. It leaves isPlaying false
                // and the images unchanged, while this.bean is already set to the new bean.
                mediaPlayer.setDataSource(bean.getVoiceFilePath());

                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(onCompletionListener);
                isPlaying = true;
                mediaPlayer.start();
                this.animationImage.setVisibility(View.VISIBLE);
                this.animationImage2.setVisibility(View.VISIBLE);
            } catch (IllegalArgumentException e) {
            } catch (IllegalStateException e) {


            } catch (IOException e) {
            } catch (Exception e) {
            }
        }
    }

    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                mp.release();
                // Already released: stopPlayVoice only resets isPlaying.
                mediaPlayer = null;
                animationImage.setVisibility(View.GONE);
                animationImage2.setVisibility(View.GONE);
                stopPlayVoice();
            } catch (Exception e) {
            }


        }
    };

    /**
     * Stops and releases the current player if there is one, then clears isPlaying. The field
     * still points at the released player until palyVoice replaces it.
     */
    public void stopPlayVoice() {
        // 停止语音播放
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        isPlaying = false;
    }


}
