/*
 * Puts a full-screen image over other apps, chosen through the "imagensel" preference, with
 * optional sound and vibration. The trigger comes from the "listmodo" preference: "1" waits for a
 * shake, "2" waits for the first touch on an invisible full-window view, and "3" waits a fixed
 * delay on an AsyncTask. Each trigger calls showWallpaper and then arms a ShakeDetectorFallback,
 * whose next qualifying shake removes the image and opens MainActivity. The window, view and
 * detector fields are shared by these callbacks and by onDestroy, which removes whatever the
 * chosen mode created.
 */
package com.evberen.pantalla.rota.broma;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Random;

public class ScratchService extends Service {
    public WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    View overlayView;
    ImageView imageView;
    Point screenSize = new Point();
    int yourwidth, yourheight;
    private MediaPlayer player;
    private Vibrator vibrator;
    /**
     * True only between adding the touch view and its first touch, so touch events that still
     * arrive after that do nothing.
     */
    boolean active;
    private ShakeDetector shakeDetector;
    private ShakeDetectorFallback secondshakeDetector;
    private SharedPreferences prefs;
    private DelayedStartTask delayedStartTask;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Read once here; every start command and callback uses this same preferences object.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any mode value other than "1", "2" or "3" sets nothing up, but the start still completes
        // normally.
        String modo = prefs.getString("listmodo", "1");
        // Stored as a string, so a value that is not an integer makes parseInt throw; the default
        // "5" becomes 5000 below.
        int tiempo = Integer.parseInt(prefs.getString("lsttiempo", "5"));

        //diferido
        if (modo.equals("3")) {
            // The value is in seconds; Thread.sleep takes milliseconds.
            delayedStartTask = new DelayedStartTask();
            delayedStartTask.execute(tiempo * 1000);
        }

        //overlay
        if (modo.equals("2")) {
            active = true;
            overlayView = new View(this);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The one-argument LayoutParams is MATCH_PARENT in both directions, so the empty
                // view covers the screen and receives the first touch. API 26 and above require
                // TYPE_APPLICATION_OVERLAY for windows over other apps; older releases use
                // TYPE_PHONE.
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_PHONE);
            }
            windowManager.addView(overlayView, layoutParams);
            overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (active)
                    {
                        // The touch view is removed before the image is added, so the image window
                        // replaces it; a removal failure, for example a view already gone, is
                        // swallowed.
                        try { windowManager.removeViewImmediate(overlayView); } catch (Exception e) {}
                        showWallpaper();

                        secondshakeDetector = new ShakeDetectorFallback(ScratchService.this, new ShakeDetectorFallback.ShakeListener() {
                            public boolean onShake(int seekLevel) {
                                try { windowManager.removeViewImmediate(imageView); windowManager.removeViewImmediate(overlayView);} catch (Exception e) {}
                                Intent intent = new Intent(ScratchService.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                return true;
                            }
                        }, 25, (prefs.getInt("seeksensible", 5) / 3.0f));
                        active = false;
                    }
                    return true;
                }
            });
        }

        //agitacion
        if (modo.equals("1")) {
            // First stage: its callback shows the image and arms the second-stage detector. The
            // two detector classes keep separate static timers, and the new fallback resets its
            // own on construction, so the shake that showed the image cannot also dismiss it;
            // another shake more than 630 ms later is needed.
            shakeDetector = new ShakeDetector(this, new ShakeDetector.ShakeListener() {
                public boolean onShake(int seekLevel) {
                    showWallpaper();

                    secondshakeDetector = new ShakeDetectorFallback(ScratchService.this, new ShakeDetectorFallback.ShakeListener() {
                        public boolean onShake(int seekLevel) {
                            try { windowManager.removeViewImmediate(imageView); } catch (Exception e) {}

                            Intent intent = new Intent(ScratchService.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        }
                    }, 25, (prefs.getInt("seeksensible", 5) / 3.0f));

                    return true;
                }
            }, 0, (prefs.getInt("seeksensible",5))/3.0f);
        }
        // Returns the base Service default for restart behavior.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each step sits in its own try because what exists depends on the mode. Mode "1" never
        // creates overlayView, and only mode "3" sets delayedStartTask, so a null field throws and
        // is skipped while the remaining steps still run.
        try { windowManager.removeViewImmediate(imageView); } catch (Exception e) {}
        try { windowManager.removeViewImmediate(overlayView); } catch (Exception e) {}
        try { delayedStartTask.cancel(true); } catch (Exception e) {}
        // These are the detectors' own finalize methods, which unregister the sensor listener; a
        // detector that has already fired is simply unregistered again.
        try { shakeDetector.finalize(); } catch (Throwable throwable) {}
        try { secondshakeDetector.finalize(); } catch (Throwable throwable) {}
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns no interface.
        return null;
    }


    /**
     * Runs on the main thread from each trigger. It builds a new LayoutParams and ImageView each
     * time and stores them in the shared fields, so a later removeViewImmediate(imageView) removes
     * only the most recent image.
     */
    public void showWallpaper() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The three-argument constructor is also MATCH_PARENT; TRANSLUCENT lets transparent
            // parts of the drawable show the screen underneath.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        }

        imageView = new ImageView(this);
        imageView.setPadding(0, 0, 0, 0);

        // imagensel is the grid position saved by SeleccionarScreen, shifted by one to match the
        // case labels. Position 0 becomes 1 and is replaced by a random 2..12, since nextInt(11)
        // yields 0..10. Position 1 becomes case 2 (ca), position 11 becomes case 12 (cq), and -1
        // or anything from 12 up falls to default.
        int random = prefs.getInt("imagensel", 0);
        random++;
        if (random == 1) random = new Random().nextInt(11) + 2;
        ////////////aleatorio

        int imgtoset = 0;
        // Screen size in pixels, used as the target size for downsampled decoding.
        windowManager.getDefaultDisplay().getSize(screenSize);
        yourwidth = screenSize.x;
        yourheight = screenSize.y;

        // The cases differ only in drawable id. API 16 and above get a downsampled decode, while
        // older releases load the full resource through setBackgroundDrawable.
        switch (random) {
            default :
                imgtoset = R.drawable.ca;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(decodeSampledDrawable(getResources(), imgtoset, yourwidth, yourheight));
                } else {
                    imageView.setBackgroundDrawable(getResources().getDrawable(imgtoset));
                }
                break;
            case 2 :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(decodeSampledDrawable(getResources(), R.drawable.ca, yourwidth, yourheight));
                } else {
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ca));
                }
                break;
            case 3 :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(decodeSampledDrawable(getResources(), R.drawable.cc, yourwidth, yourheight));
                } else {
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cc));
                }
                break;
            case 4 :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(decodeSampledDrawable(getResources(), R.drawable.ce, yourwidth, yourheight));
                } else {
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ce));
                }
                break;
            case 5 :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(decodeSampledDrawable(getResources(), R.drawable.ch, yourwidth, yourheight));
                } else {
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ch));
                }
                break;
            case 6 :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(decodeSampledDrawable(getResources(), R.drawable.ck, yourwidth, yourheight));
                } else {
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ck));
                }
                break;
            case 7 :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(decodeSampledDrawable(getResources(), R.drawable.cl, yourwidth, yourheight));
                } else {
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cl));
                }
                break;
            case 8 :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(decodeSampledDrawable(getResources(), R.drawable.cm, yourwidth, yourheight));
                } else {
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cm));
                }
                break;
            case 9 :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(decodeSampledDrawable(getResources(), R.drawable.cn, yourwidth, yourheight));
                } else {
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cn));
                }
                break;
            case 10 :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(decodeSampledDrawable(getResources(), R.drawable.co, yourwidth, yourheight));
                } else {
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.co));
                }
                break;
            case 11 :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(decodeSampledDrawable(getResources(), R.drawable.cp, yourwidth, yourheight));
                } else {
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cp));
                }
                break;
            case 12 :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(decodeSampledDrawable(getResources(), R.drawable.cq, yourwidth, yourheight));
                } else {
                    imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.cq));
                }
                break;

        }
        windowManager.addView(imageView, layoutParams);


        if (prefs.getBoolean("chksonido", true)) {
            try {
                // If create fails it returns null, the next call then throws, and the empty catch
                // leaves the image shown without sound. Each player releases itself when playback
                // completes.
                player = MediaPlayer.create(this, R.raw.roto);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) { mp.release(); }
                });
                player.start();
            } catch (Exception e) {}
        }
        if (prefs.getBoolean("chkvibrador", true)) {
            // A 50 ms pulse; like sound, it is on when the preference has never been set.
            vibrator.vibrate(50);
        }
    }

    /**
     * Sleeps off the main thread, then on the main thread shows the image and arms the fallback
     * detector if the sleep ran to completion. onDestroy's cancel(true) interrupts the sleep, and
     * a cancelled AsyncTask calls onCancelled instead of onPostExecute, so no image appears.
     */
    public class DelayedStartTask extends AsyncTask<Integer, Void, Boolean> {

        protected void onPreExecute() {
        }

        protected Boolean doInBackground(Integer... values) {
            Boolean operationSuccess = false;
            try {
                // values[0] is in milliseconds; an interrupt leaves the result false.
                Thread.sleep(values[0]);
                operationSuccess = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
                operationSuccess = false;
            }
            return operationSuccess;
        }

        protected void onProgressUpdate(Void ... values) {
        }

        protected void onPostExecute(Boolean result) {
            onWaitFinished(result);
        }

        protected void onWaitFinished(Boolean result) {
            // False only when the sleep was interrupted, in which case nothing is shown.
            if (result == true) {
                showWallpaper();

                secondshakeDetector = new ShakeDetectorFallback(ScratchService.this, new ShakeDetectorFallback.ShakeListener() {
                    public boolean onShake(int seekLevel) {
                        try { windowManager.removeViewImmediate(imageView); } catch (Exception e) {}
                        Intent intent = new Intent(ScratchService.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    }
                }, 25, (prefs.getInt("seeksensible", 5) / 3.0f));
            }
        }
    }


    /**
     * Doubles the sample size while both halved dimensions, divided by it, still exceed the
     * request, so the decoded image stays at least about the requested size. Example: a 4320x7680
     * image with a 1080x1920 request gives halves 2160 and 3840; 3840>1920 and 2160>1080 gives 2,
     * then 1920>1920 fails, so 2 is returned and the image decodes at 2160x3840. An image already
     * within the request gets 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * @param imageResId Resource id for the image
     * @return drawable of the image sampled down from the original, keeping its aspect ratio
     */
    private BitmapDrawable decodeSampledDrawable(Resources res, int imageResId, int requestedWidth, int requestedHeight) {
        // The first pass, with inJustDecodeBounds set, only fills outWidth and outHeight and
        // allocates no pixels; the second pass decodes at the chosen sample size.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, imageResId, options);
        options.inSampleSize = calculateInSampleSize(options, requestedWidth, requestedHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, imageResId, options);
        return new BitmapDrawable(res, bitmap);
    }
}
