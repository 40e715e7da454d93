/*
 * Immutable description of one print job, assembled through the nested Builder: payload text, a
 * payload format hint, an optional preferred device and an optional model string. Instances are
 * created only by build, which copies the builder's current values, so one builder can produce
 * several requests and later setter calls never affect requests already built.
 */
package com.bellera.skin.printer.api;

import com.bellera.skin.printer.domain.DeviceType;

public final class SkinPrintRequest {

    private final String payload;
    private final PayloadType payloadType;
    private final DeviceType preferredDevice;
    private final String deviceModel;

    private SkinPrintRequest(Builder builder) {
        this.payload = builder.payload;
        // The builder already defaults to AUTO, but an explicit payloadType(null) would reach this
        // line, so null is mapped to AUTO again and getPayloadType never returns null.
        this.payloadType = builder.payloadType == null ? PayloadType.AUTO : builder.payloadType;
        this.preferredDevice = builder.preferredDevice;
        this.deviceModel = builder.deviceModel;
    }

    public String getPayload() {
        return payload;
    }

    public PayloadType getPayloadType() {
        return payloadType;
    }

    public DeviceType getPreferredDevice() {
        return preferredDevice;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String payload;
        private PayloadType payloadType = PayloadType.AUTO;
        private DeviceType preferredDevice;
        private String deviceModel;

        public Builder payload(String payload) {
            this.payload = payload;
            return this;
        }

        public Builder payloadType(PayloadType payloadType) {
            this.payloadType = payloadType;
            return this;
        }

        public Builder preferredDevice(DeviceType preferredDevice) {
            this.preferredDevice = preferredDevice;
            return this;
        }

        public Builder deviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public SkinPrintRequest build() {
            return new SkinPrintRequest(this);
        }
    }
}
