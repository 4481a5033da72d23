/*
 * Stand-in for the Baidu mobile ad SDK (com.baidu.mobad / com.baidu.mobads), which no registry
 * serves. There is no ad service on this machine: every request answers "no ad" on the main thread.
 * Parameters of a native request.
 */
package com.baidu.mobad.feeds;

public final class RequestParameters {
    private final int downloadAppConfirmPolicy;

    private RequestParameters(Builder builder) {
        downloadAppConfirmPolicy = builder.downloadAppConfirmPolicy;
    }

    public int getAPPConfirmPolicy() {
        return downloadAppConfirmPolicy;
    }

    public static class Builder {
        private int downloadAppConfirmPolicy = 1;

        public Builder downloadAppConfirmPolicy(int policy) {
            downloadAppConfirmPolicy = policy;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
