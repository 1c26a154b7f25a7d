package in.brivotia.res.res.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

/**
 * Process-wide holder for one Volley queue and image loader, plus helpers that report request
 * errors in a Snackbar.
 */
public class VolleyRequestQueueController {
    // Class to cache images
    private static ImageLoader mImageLoader;
    // Singleton instance of this class
    public static VolleyRequestQueueController mInstance;
    // Context
    private Context context;
    // instance of the Volley RequestQueue that will handle the request queue
    private RequestQueue mRequestQueue;

    // Returns default retry policy
    public static RetryPolicy getDefaultRetryPolicy() {
        // Initial timeout of 0 ms and one retry. The multiplier 1f keeps the timeout unchanged for
        // the retry.
        return new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    // Returns the existing instance if it already exists,
    // else it creates a new instance of this very class
    public static synchronized VolleyRequestQueueController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyRequestQueueController(context);
        }
        return mInstance;
    }

    // Constructor
    private VolleyRequestQueueController(Context context) {
        this.context = context;
        // The queue must exist before the ImageLoader below is built on it.
        mRequestQueue = getRequestQueue();

        // Cache the image
        mImageLoader = new ImageLoader(mRequestQueue,
                new ImageLoader.ImageCache() {
                    // sizeOf is not overridden, so the limit counts entries: at most 20 bitmaps,
                    // with the least recently used evicted first.
                    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    // Returns an ImageLoader instance if it exists
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    // Returns the request queue if exists, else New Request Queue is created and
    // returned
    public RequestQueue getRequestQueue() {
        // lazy initialize the request queue,
        // the queue instance will be created when it is accessed for the first
        // time
        if (mRequestQueue == null) {
            // The "res.server" setting points every request at that server, keeping path and query.
            if (System.getProperty("res.server") != null) {
                mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        return VolleyRequestQueueController.rewriteUrl(originalUrl);
                    }
                }));
            } else {
                mRequestQueue = Volley.newRequestQueue(context
                        .getApplicationContext());
            }
        }

        return mRequestQueue;
    }

    // Replaces scheme, host and port with the "res.server" setting; unset, the URL stays as written
    public static String rewriteUrl(String url) {
        String server = System.getProperty("res.server");
        if (server == null) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    // Adds the request (passed as parameter) to the Queue
    public <T> void addToRequestQueue(Request<T> req) {
        // add the request object to the queue to be executed
        getRequestQueue().add(req);
    }

    // Adds request with tag
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag is set so that cancelRequestByTag finds the request, and recorded as a debug marker.
        req.setTag(tag);
        getRequestQueue().add(req).addMarker(tag);
    }

    // Cancel pending requests of a particular tag
    public void cancelRequestByTag(String tag) {
        // Matches requests by the tag set through Request.setTag.
        getRequestQueue().cancelAll(tag);
    }

    // Handles the error conditions; returns true if the request can be retried
    public static boolean responseVolleyErrorHandler(VolleyError error,
                                                     View view) {
        String message = "Error !";
        boolean canRetry = false;
        Log.e("VolleyError", error.toString());
        // NoConnectionError is a subclass of NetworkError, so it must be tested before
        // NetworkError or it would get the generic message.
        if (error instanceof TimeoutError) {
            message = "Request Time out !";
        } else if (error instanceof NoConnectionError) {
            message = "No internet connection !";
            canRetry = true;
        } else if (error instanceof AuthFailureError) {
            message = "AuthFailureError !";
        } else if (error instanceof ServerError) {
            message = "ServerError !";
        } else if (error instanceof NetworkError) {
            message = "NetworkError !";
            canRetry = true;
        } else if (error instanceof ParseError) {
            message = "ParseError !";
        }

        // Snackbar.make throws when the view has no suitable parent. Catching it ensures the retry
        // flag is still returned.
        try {
            Snackbar snackbar =
                    Snackbar.make(view,
                            message,
                            Snackbar.LENGTH_LONG
                    )
                            .setAction("Retry", null);
            snackbar.show();
        } catch (Exception e) {
            // A Volley error such as a timeout carries no message, and Log refuses a null one.
            Log.e("exception", String.valueOf(error.getMessage()));
        }
        return canRetry;

    }

    /**
     * Same message mapping, but it returns no retry flag and does not catch a failing
     * Snackbar.make.
     */
    public static void showVolleyError(VolleyError error, View view) {
        String message = "Error !";
        Log.e("VolleyError", error.toString());
        if (error instanceof TimeoutError) {
            message = "Request Time out !";
        } else if (error instanceof NoConnectionError) {
            message = "No internet connection !";
        } else if (error instanceof AuthFailureError) {
            message = "AuthFailureError !";
        } else if (error instanceof ServerError) {
            message = "ServerError !";
        } else if (error instanceof NetworkError) {
            message = "NetworkError !";
        } else if (error instanceof ParseError) {
            message = "ParseError !";
        }
        Snackbar snackbar =
                Snackbar.make(view,
                        message,
                        Snackbar.LENGTH_LONG
                ).setAction("Retry", null);
        snackbar.show();
    }

    public static void showSnack(String message, View view, boolean isSuccess) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction("Ok", null);
        // Replaces LENGTH_LONG with a fixed 3000 ms.
        snackbar.setDuration(3000);
        snackbar.getView().setBackgroundResource(isSuccess ? android.R.color.holo_green_dark : android.R.color.holo_red_dark);

        snackbar.show();

    }

}
