/*
 * Web view that loads either an end-card URL or a hover-detail URL from the holder's ad, chosen by
 * ViewType, with JavaScript and wide-viewport settings on. Results go to a single
 * SugarWebViewListener. It receives a page-finished call, a load error when SugarSdk reports no
 * connection, a URL error from the client, or a store or URL error when launching a link fails.
 * ViewClient intercepts navigation: when c_2.d returns true for the parsed URL, the link goes to
 * SugarUtil.startActionView and the page stays; otherwise default handling runs.
 */
package com.veltanex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.a.f.c_2;
import com.veltanex.SugarAdViewManager;
import com.veltanex.SugarSdk;
import com.veltanex.SugarUtil;
import com.veltanex.exception.SugarViewException;
import com.veltanex.logger.SugarSdkLogger;

public class SugarWebView extends WebView {
    public interface SugarWebViewListener {
        public void onWebViewPageFinished();

        public void onWebViewReceivedError(SugarViewException pException);
    }

    public enum ViewType {
        END_CARD, HOVER_DETAIL
    }

    private Context mContext;
    private ViewType mViewType;
    private SugarViewHolder mHolder;
    private SugarWebViewListener mListener;

    public SugarWebView(Context pContext, SugarViewHolder pHolder,
            ViewType pType) {
        super(pContext);

        mContext = pContext;
        mHolder = pHolder;
        mViewType = pType;

        init();
    }

    /**
     * Used when loading is skipped because there is no connection; the error kind follows the view
     * type.
     */
    private SugarViewException getLoadError() {
        return ViewType.END_CARD == mViewType ? new SugarViewException(
                SugarViewException.EndCardLoadError) : new SugarViewException(
                SugarViewException.HoverDetailLoadError);
    }

    private SugarViewException getStoreLoadError(final String pUrl) {
        return new SugarViewException(SugarViewException.StoreLoadError, pUrl);
    }

    private SugarViewException getURLError(final String pUrl) {
        return ViewType.END_CARD == mViewType ? new SugarViewException(
                SugarViewException.EndcardURLError, pUrl)
                : new SugarViewException(
                        SugarViewException.HoverDetailURLError, pUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        super.setWebViewClient(new ViewClient());
        super.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with wide viewport lays the page out at its declared viewport
        // width and zooms out to fit the view.
        super.getSettings().setLoadWithOverviewMode(true);
        super.getSettings().setUseWideViewPort(true);
    }

    public void loadWebView() {

        // Without a listener, a missing connection is reported to no one and nothing loads.
        if (!SugarSdk.isConnected()) {

            if (mListener != null) {

                mListener.onWebViewReceivedError(getLoadError());
            }
        } else {

            if (ViewType.END_CARD == mViewType) {

                // Requires mHolder, its ad and the matching info object to be non-null; onDestroy
                // clears mHolder.
                super.loadUrl(mHolder.getSugarAd().getEndCardInfo()
                        .getEndCardUrl());
            } else {

                super.loadUrl(mHolder.getSugarAd().getHoverDetailInfo()
                        .getHoverDetailUrl());
            }
        }
    }

    public void onDestroy() {

        // References are cleared before teardown, so callbacks arriving during teardown see a null
        // listener and report nothing.
        mHolder = null;
        mListener = null;
        mContext = null;

        super.stopLoading();

        super.setWebChromeClient(null);
        super.setWebViewClient(null);

        super.removeAllViews();
        super.destroyDrawingCache();
        // destroy runs last, and the view cannot be used afterwards.
        super.destroy();
    }

    public void setSugarWebViewListener(final SugarWebViewListener pListener) {

        mListener = pListener;
    }

    public final class ViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView pView, String pUrl) {
            if (mListener != null) {
                mListener.onWebViewPageFinished();
            }
        }

        @Override
        public void onReceivedError(WebView pView, int pErrorCode,
                String pDescription, String pFailingUrl) {
            // This older callback only supplies the failing URL, which is wrapped in the URL error
            // for the current view type.
            SugarViewException e = getURLError(pFailingUrl);
            if (mListener != null) {
                mListener.onWebViewReceivedError(e);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView pView, String pUrl) {

            // The parsed form decides both what is logged and whether the link leaves this web
            // view.
            String listing = SugarUtil.getParseURL(pUrl);

            SugarSdkLogger
                    .endCardClick(c_2.d(listing) ? listing : pUrl);

            boolean returnValue = false;

            if (c_2.d(listing)) {

                try {
                    SugarUtil.startActionView(SugarAdViewManager.getActivity(), listing);
                    // Loading stops once the link has been handed off.
                    pView.stopLoading();
                } catch (Exception e) {
                    SugarViewException error = null;

                    if (listing != null && listing.startsWith("market://")) {
                        error = getStoreLoadError(pUrl);
                    } else {
                        error = getURLError(pUrl);
                    }

                    if (mListener != null) {
                        mListener.onWebViewReceivedError(error);
                    }
                }

                // Returns true even if the launch failed, so the web view does not load that link
                // itself.
                return true;
            } else {
                // Default WebViewClient handling, which lets the web view load the URL.
                returnValue = super.shouldOverrideUrlLoading(pView, pUrl);
            }

            return returnValue;
        }
    }
}
