/*
 * Dialog fragment base that plays an alert either as a bundled raw sound or by text-to-speech,
 * depending on the device locale, and stops or frees those players with the lifecycle.
 * playAlertSound chooses the path on a ThreadPool worker. speakText replaces any earlier
 * TextToSpeech engine and speaks once it has initialized, falling back to US English text when the
 * locale is unavailable. onPause stops speech and any playing ringtone; onDestroy shuts the engine
 * down and drops the ringtone reference.
 */
package com.mobile.base;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import app.main.thread.ThreadPool;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Locale;

public abstract class BasePermissionDialogFragment extends BaseDialogFragment{
    /**
     * Both fields are set by the playback methods and are null until then.
     */
    public TextToSpeech tts;
    public Ringtone ringtone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An RxPermissions instance is created with the host activity before super.onCreate; the
        // instance is not stored.
        new RxPermissions(requireActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown frees the engine for good, while onPause only uses stop, so speech can be
        // paused without releasing it.
        if (tts != null) {
            tts.shutdown();
        }
        ringtone = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tts != null) {
            tts.stop();
        }
        if (ringtone != null) {
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
        }
    }

    /**
     * text is spoken in locale; english is spoken in US English when that locale lacks data or
     * support; text is shown as a toast when the engine fails to initialize.
     */
    public final void speakText(final String text, final Locale locale, final String english) {
        // Any previous engine is shut down first, so only the newest request can speak.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Initialization is asynchronous, so the activity may already be gone; nothing is
                // spoken then.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(locale);

                    //如果安卓TTS支持该语言包，则使用TTS对应的语言包，否则使用英语播报。
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        tts.setLanguage(Locale.US);
                        tts.setPitch(0.8f);//设置音调，值越大声音越尖（女生），值越小则变成男声,1.0是常规
                        tts.setSpeechRate(1.0f);//设置语速
                        tts.speak(english, TextToSpeech.QUEUE_FLUSH, null, "");
                        return;
                    }
                    tts.setPitch(0.8f);//设置音调，值越大声音越尖（女生），值越小则变成男声,1.0是常规
                    tts.setSpeechRate(1.0f);//设置语速
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "");
                } else {
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public void playAlertSound(final int rawId, final String text, final String english) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String lan = Locale.getDefault().getLanguage();
                    if (lan.compareToIgnoreCase("zh") == 0) {
                        String country = Locale.getDefault().getCountry();
                        if (country.compareToIgnoreCase("CN") == 0) {
                            Uri uri =
                                    Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                                            "://" + getActivity().getPackageName() + "/" + rawId);
                            ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                            //设置播放类型
                            AudioAttributes.Builder builder = new AudioAttributes.Builder();
                            builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                            AudioAttributes audioAttributes = builder.build();
                            // Ringtone.setAudioAttributes needs API 21, which the
                            // @SuppressLint("NewApi") on the method silences lint for.
                            ringtone.setAudioAttributes(audioAttributes);
                            ringtone.play();
                        } else {
                            speakText(text, Locale.TAIWAN, english);
                        }
                    } else {
                        if (lan.compareToIgnoreCase("vi") == 0) {
                            Uri uri =
                                    Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                                            "://" + getActivity().getPackageName() + "/" + rawId);
                            ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                            //设置播放类型
                            AudioAttributes.Builder builder = new AudioAttributes.Builder();
                            builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                            AudioAttributes audioAttributes = builder.build();
                            ringtone.setAudioAttributes(audioAttributes);
                            ringtone.play();
                        } else if (lan.compareToIgnoreCase("ko") == 0) {
                            speakText(text, Locale.KOREA, english);
                        } else if (lan.compareToIgnoreCase("ja") == 0) {
                            Uri uri =
                                    Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                                            "://" + getActivity().getPackageName() + "/" + rawId);
                            ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                            //设置播放类型
                            AudioAttributes.Builder builder = new AudioAttributes.Builder();
                            builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
                            AudioAttributes audioAttributes = builder.build();
                            ringtone.setAudioAttributes(audioAttributes);
                            ringtone.play();
                        } else if (lan.compareToIgnoreCase("de") == 0) {
                            speakText(text, Locale.GERMAN, english);
                        } else if (lan.compareToIgnoreCase("fr") == 0) {
                            speakText(text, Locale.FRENCH, english);
                        } else if (lan.compareToIgnoreCase("it") == 0) {
                            speakText(text, Locale.ITALIAN, english);
                        } else if (lan.compareToIgnoreCase("en") == 0) {
                            speakText(text, Locale.US, english);
                        }
                    }
                } catch (Exception e) {
                    // Failures such as getActivity() returning null after detach are caught here
                    // and only printed.
                    e.printStackTrace();
                }
            }
        });
    }
}
