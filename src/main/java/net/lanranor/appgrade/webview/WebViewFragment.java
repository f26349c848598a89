/*
 * Shows one piece of content in a WebView, either a URL, an HTML body string, or an HTML asset
 * file, with optional zoom and a bottom bar for back, forward and reload. The arguments written by
 * newInstance are read back in onCreate, and onCreateView then configures the view and starts
 * loading. Inline HTML and asset files are wrapped in a page whose CSS comes from an asset, with
 * color placeholders filled from color resources. The WebView clients handle page progress, button
 * state and connection errors. They also pass every link the user follows to the system or to
 * Chrome.
 */
package net.lanranor.appgrade.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.IOException;
import java.io.InputStream;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.Chrome;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BottomImageButton;

public class WebViewFragment extends ContentFragment {

	/**
	 * Read once when the class is initialised, so a later change to AppgradeApplication.mainColor
	 * is not picked up here.
	 */
	private static final int MAIN_COLOR = AppgradeApplication.mainColor;

    private String mTitle;
    private String mUrlOrBody;
    private String mMode;
    private String mTrackName;

    private Boolean mHasNavigationControls;
    private Boolean mHasZoomControls;

    /**
     * Starts true and is switched by onPageFinished: set false after the first page finishes, and
     * set true again once a later finish has back history.
     */
    private boolean isFirstScreen = true;

    @Bind(R.id.navigation) LinearLayout mBottomBar;

    @Bind(R.id.webview) WebView mWebView;

    @Bind(R.id.progressbar) ProgressBar mProgressBar;

	@Bind(R.id.reload_button) BottomImageButton mReloadButton;

    @Bind(R.id.back_button) BottomImageButton mBackButton;

    @Bind(R.id.forward_button) BottomImageButton mForwardButton;

    @OnClick(R.id.reload_button)
    public void reloadButtonOnClickListener() {
        mWebView.reload();
    }

    @OnClick(R.id.back_button)
    public void backButtonOnClickListener() {
        mWebView.goBack();
    }

    @OnClick(R.id.forward_button)
    public void forwardButtonOnClickListener() {
        mWebView.goForward();
    }

    public static WebViewFragment newInstance(String urlOrBody, String title) {

		// Uses URL mode with zoom and navigation bar off, and "webview" as the tracked page name.
		return newInstance(urlOrBody, title, false, false, "url", "webview");
    }

	public static WebViewFragment newInstance(String urlOrBody, String title, boolean hasZoomControls,
                                              boolean hasNavigationControls, String mode, String trackName) {

		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("url", urlOrBody);
		args.putString("title", title);
		args.putBoolean("hasZoomControls", hasZoomControls);
        args.putBoolean("hasNavigationControls", hasNavigationControls);
        args.putString("mode", mode);
		args.putString("trackName", trackName);
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the URL and mode are null, the title is empty and both control flags
        // are false.
        mUrlOrBody = (getArguments() != null) ? getArguments().getString("url") : null;
        mTitle = (getArguments() != null) ? getArguments().getString("title") : "";
        mHasZoomControls = getArguments() != null && getArguments().getBoolean("hasZoomControls");
        mHasNavigationControls = getArguments() != null && getArguments().getBoolean("hasNavigationControls");
        mMode = (getArguments() != null) ? getArguments().getString("mode") : null;
        mTrackName = (getArguments() != null) ? getArguments().getString("trackName") : null;
    }

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_webview, null);

        ButterKnife.bind(this, root);

        // Hides the banner while this fragment shows; WebviewListFragment sets it back to visible.
        getBaseActivity().setBannerBehavior(View.GONE);

		setTitle();
        configureView();

		return root;
	}

    private void configureView() {
        // Tints the spinner and the bottom bar with the app's main color.
        mProgressBar.getIndeterminateDrawable().setColorFilter(MAIN_COLOR, PorterDuff.Mode.SRC_ATOP);

        mBottomBar.setBackgroundColor(MAIN_COLOR);

        enableHTML5AppCache(mWebView);

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setDomStorageEnabled(true);

        // Mixed content modes exist only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        setZoomControls();
        setNavigationControls();
        // Loading starts here, before the Chrome and WebView clients below are attached.
        setContent();

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                try {
                    // Hides the spinner once progress passes 90 and scales progress up a
                    // hundredfold, so 50 is passed on as 5000. Any exception is printed rather
                    // than thrown.
                    if (newProgress > 90 && mProgressBar != null) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                    getBaseActivity().setProgress(newProgress * 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // An invisible spinner means an earlier page already went past 90 percent, so this
                // is a later load. The bar is shown again, and zoom is turned on when there is
                // back history.
                if (mProgressBar.getVisibility() == View.INVISIBLE) {
                    mBottomBar.setVisibility(View.VISIBLE);
                    if (mWebView.canGoBack()) {
                        enableZoomControls();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Skips the update when the fragment is not visible, so views that may be gone are
                // not touched.
                if (isVisible() && view != null) {
                    mForwardButton.setEnabled(mWebView.canGoForward());
                    mBackButton.setEnabled(mWebView.canGoBack());

                    if (isFirstScreen()) {
                        setZoomControls();
                        // Inline HTML mode is a local page, so the spinner is removed and reload
                        // is disabled on the first screen.
                        if (mMode.equals("html")) {
                            mProgressBar.setVisibility(View.GONE);
                            disableReloadButton();
                        }
                        isFirstScreen = false;
                    } else if (mWebView.canGoBack()) {
                        isFirstScreen = true;
                        enableZoomControls();
                        enableReloadButton();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Acts only when the device is offline; other load errors are ignored here. For
                // the "Custom Item" and "Image" track names the top back stack entry is popped
                // first, then the retry screen gets the title and URL so it can load again.
                if (isVisible() && view != null && !Reachability.isConnected()) {
                    mWebView.stopLoading();
                    if (mTrackName.equals("Custom Item") || mTrackName.equals("Image")) {
                        getFragmentManager().popBackStack();
                    }
                    getBaseActivity().switchContent(TryConnectionFragment.newInstance(mTitle, mUrlOrBody));
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Defers to the default WebViewClient handling, which cancels the load on an SSL
                // error.
                super.onReceivedSslError(view, handler, error);
            }

            // True only while there is no back history and the flag is still set.
            private boolean isFirstScreen() {
                return !mWebView.canGoBack() && isFirstScreen;
            }

            private void disableReloadButton() {
                if (mReloadButton != null) {
                    mReloadButton.setEnabled(false);
                }
            }

            private void enableReloadButton() {
                if (mReloadButton != null) {
                    mReloadButton.setEnabled(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // mailto: and tel: links go to whichever app handles ACTION_VIEW; any other
                    // link is opened with Chrome.Companion.open.
                    if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        getBaseActivity().startActivity(intent);
                    } else if(url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        getBaseActivity().startActivity(intent);
                    } else {
                        Chrome.Companion.open(url);
                    }

                // Returning true means the WebView never loads a followed link itself.
                return true;
            }
        });
    }

    private void setContent() {
        // In "file" and "about_app" modes the stored string is an asset path, not content.
        // "about_app" uses styles_about.css instead of default_styles.css. Any other mode loads
        // nothing.
        if (mMode.equals("html")) {
            loadHtml(mUrlOrBody);
        } else if (mMode.equals("url")) {
            loadUrl(mUrlOrBody);
        } else if (mMode.equals("file")) {
            loadHtml(getFile());
        } else if (mMode.equals("about_app")) {
            loadHtml(getFile(), "styles_about.css");
        }
    }

    private void loadUrl(String mUrlOrBody) {
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even if it is stale.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.loadUrl(mUrlOrBody);
    }

    private void loadHtml(String body) {
        loadHtml(body, null);
    }

    private void loadHtml(String body, String styles) {
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The CSS goes in as %1$s inside a style tag and the body as %2$s. The page is loaded with
        // a null base URL, so relative links in the body have no page address to resolve against.
        final String mHtml = String.format(
                "<html><head><style type=\"text/css\">%1$s</style></head><body>%2$s</body></html>", getStyles(styles), body);
        mWebView.loadDataWithBaseURL(null, mHtml, "text/html", "utf-8", null);
    }


    private void setNavigationControls() {
        if (!mHasNavigationControls) {
            removeNavigationControls();
        }
    }


    private void setZoomControls() {
        if (mHasZoomControls) {
            enableZoomControls();
        } else {
            disableZoomControl();
        }
    }

	private void setTitle() {
		getBaseActivity().configureActionBar(mTitle);
		
	}
	
	private void removeNavigationControls() {
		mBottomBar.setVisibility(View.GONE);
	}
	
	private void enableZoomControls() {
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays on while the on-screen zoom buttons are hidden.
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
	}
	
	private void disableZoomControl() {
		// Display of zoom buttons is left as it is, since built-in zoom is off anyway.
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadWithOverviewMode(false);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setSupportZoom(false);
	}
	
	private void enableHTML5AppCache(WebView webView) {
		webView.getSettings().setDomStorageEnabled(true);

		// The HTML5 app cache is gone from WebSettings since API 33; the HTTP cache
		// (LOAD_CACHE_ELSE_NETWORK) and DOM storage remain.
		webView.getSettings().setAllowFileAccess(true);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView along with the fragment, and hides the keyboard so it does not stay
		// open after leaving.
		mWebView.onPause();
		KeyboardResources.hideKeyboard(getBaseActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected String getPageName() {
		return mTrackName;
	}

	private String getStyles(String fileName) {
		try {
			// Reads the whole asset into a buffer sized by available(), then swaps color
			// placeholders for hex strings. %ACCENT_COLOR% cannot match inside
			// %ACCENT_COLOR_HIGHLIGHT%, because "_" follows COLOR there. A failed read is rethrown
			// unchecked.
			InputStream stream = getActivity().getAssets().open((fileName == null) ? "default_styles.css" : fileName);
			int size = stream.available();
			byte[] buffer = new byte[size];
			stream.read(buffer);
			stream.close();
			String styles = new String(buffer);
			styles = styles.replaceAll("%ACCENT_COLOR%", getHexColor(R.color.list_section_color));
			// Inserts "66" after the "#", so "#1a2b3c" becomes "#661a2b3c".
			styles = styles.replaceAll("%ACCENT_COLOR_HIGHLIGHT%", getHexColor(R.color.list_section_color).replace("#", "#66"));
			styles = styles.replaceAll("%BUTTON_COLOR%", getHexColor(R.color.button_color));
            styles = styles.replaceAll("%BUTTON_COLOR_HIGHLIGHT%", getHexColor(R.color.list_section_color).replace("#", "#66"));
			return styles;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private String getHexColor(int resourceId) {
		// Drops the first two hex digits, which are the alpha byte: 0xFF1A2B3C becomes "ff1a2b3c",
		// then "#1a2b3c". This relies on the alpha being at least 0x10, as with opaque colors, so
		// that the string has eight digits.
		return "#" + Integer.toHexString(ResourceManager.getColor(resourceId)).substring(2);
	}

    private String getFile() {
        try {
            // Reads the asset named by the stored URL/body string and decodes it with the platform
            // default charset. An IOException is rethrown unchecked.
            InputStream stream = getActivity().getAssets().open(mUrlOrBody);
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            return new String(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
