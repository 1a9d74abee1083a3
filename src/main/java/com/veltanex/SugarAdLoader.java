/*
 * Sends one ad request for a zone and reports the outcome to a single listener. load builds a POST
 * ApiRequest to the configured ad URL with the send info and passes itself as the
 * Network.Listener. The response comes back through finishLoad, which parses the body into
 * SugarAds and then calls either onFinishLoad or onFailedLoad. If no listener has been set by
 * then, the outcome is dropped.
 */
package com.veltanex;

import com.adlib.network.ApiRequest;
import com.adlib.network.Network;
import com.adlib.network.NetworkResponse;
import com.adlib.util.CommonUtils;
import com.veltanex.config.SugarConfig;
import com.veltanex.exception.SugarLoadAdResponseException;
import com.veltanex.logger.SugarLogger;
import com.veltanex.logger.SugarSdkLogger;
import com.veltanex.model.SugarAds;
import com.veltanex.model.SugarSendAdInfo;

import org.json.JSONException;

public class SugarAdLoader implements Network.Listener {
    private SugarAdLoaderListener mListener;
    private SugarSendAdInfo mSendAdInfo;

    public interface SugarAdLoaderListener {
        void onFinishLoad(String zoneId, SugarAds ads);

        void onFailedLoad(String zoneId, String reason, boolean isCancelled);
    }

    public SugarAdLoader(SugarSendAdInfo info) {
        this.mSendAdInfo = info;
    }

    /**
     * Tags the failure with this loader's zone id; it does nothing while mListener is null.
     */
    private void onFailedLoad(boolean isCancelled, String message) {
        if (this.mListener != null) {
            this.mListener.onFailedLoad(this.mSendAdInfo.getZoneId(), message, isCancelled);
        }
    }

    private void onFinishLoad(SugarAds response) {
        if (this.mListener != null) {
            this.mListener.onFinishLoad(this.mSendAdInfo.getZoneId(), response);
        }
    }

    @Override
    public void finishLoad(NetworkResponse response) {
        SugarAds sugarAds;
        String errorMessage = null;
        // A response counts as failed when it has the error flag or lacks the success flag.
        if (response.isError() || !response.isSuccess()) {
            // The isCancelled argument receives response.isError(), so it is true here and false
            // for an unsuccessful response that has no error flag.
            if (response.isError()) {
                errorMessage = response.getErrorMessage();
            } else {
                // An unsuccessful body may still carry a server message; that message is
                // preferred, and the network error message is used when it is empty.
                try {
                    sugarAds = new SugarAds(response.getBody());
                    if (!sugarAds.getMessage().equals("")) {
                        SugarLogger.d(sugarAds.getMessage());
                    }
                    if (CommonUtils.isEmpty(sugarAds.getMessage())) {
                        errorMessage = response.getErrorMessage();
                    } else {
                        errorMessage = sugarAds.getMessage();
                    }
                } catch (SugarLoadAdResponseException e) {
                    errorMessage = e.getMessage();
                } catch (JSONException e) {
                    errorMessage = e.getMessage();
                }
            }
            onFailedLoad(response.isError(), errorMessage);
            return;
        }
        // On the success path a body that throws while parsing leaves sugarAds null and is
        // reported as a failure with the exception's message and isCancelled false.
        sugarAds = null;
        try {
            sugarAds = new SugarAds(response.getBody());
        } catch (SugarLoadAdResponseException e) {
            errorMessage = e.getMessage();
        } catch (JSONException e) {
            errorMessage = e.getMessage();
        }
        if (sugarAds == null) {
            onFailedLoad(false, errorMessage);
        } else {
            onFinishLoad(sugarAds);
        }
    }

    public void load() {
        ApiRequest request = new ApiRequest(SugarSdk.getInstance().getActivity(), this, SugarConfig.getAdReqUrl(), Network.HttpMethod.POST, this.mSendAdInfo.getSendInfo());
        // When canStart is false, the request is cancelled and a failure is reported at once with
        // isCancelled false.
        if (request.canStart()) {
            SugarSdkLogger.loadAdRequestParams(this.mSendAdInfo.getSendInfo().toString());
        } else {
            request.cancel();
            onFailedLoad(false, "loader failed  (reason = The number of threads exceeded the restriction value.)");
        }
    }

    public void setSugarAdLoaderListener(SugarAdLoaderListener listener) {
        this.mListener = listener;
    }
}
