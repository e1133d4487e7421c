/*
 * Builds upload messages for speech recognition from three nested parts: common carries the app
 * id, business carries language, domain and accent, and data carries status, format, encoding and
 * audio. The factory methods set the stage of each message. The first fragment has all three parts
 * and status 0. Middle fragments have only data with status 1. The end fragment has only data,
 * status 2 and empty audio. Common and business stay null on every message except the first.
 */
package cn.alteza.stzsdk.entity.ifly;

public class IflyRecogUpEntity {
    /**
     * These values go into IflyDataEntity.status, and their order is begin, then sending, then
     * end.
     */
    public static final int STATUS_AUDIO_FRAGMENT_BEGIN = 0;
    public static final int STATUS_AUDIO_FRAGMENT_SENDING = 1;
    public static final int STATUS_AUDIO_FRAGMENT_END = 2;

    private IflyCommonEntity common = null;
    private IflyBusinessEntity business = null;
    private IflyDataEntity data = null;

    public static class IflyCommonEntity {
        /**
         * genFrontFrag never overrides this placeholder, so the message carries it unless
         * setApp_id is called on getCommon() of the result.
         */
        private String app_id = "YOUR_APP_ID";

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }
    }

    public static class IflyBusinessEntity {
        private String language = "zh_cn";
        private String domain = "iat";
        private String accent = "mandarin";

        public String getAccent() {
            return accent;
        }

        public String getDomain() {
            return domain;
        }

        public String getLanguage() {
            return language;
        }

        public void setAccent(String accent) {
            this.accent = accent;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setLanguage(String language) {
            this.language = language;
        }
    }

    public static class IflyDataEntity {
        /**
         * The status default of 0 equals STATUS_AUDIO_FRAGMENT_BEGIN. The format says 16-bit
         * linear samples at 16000 Hz. The empty audio default is what genEndFrag sends.
         */
        private int status = 0;
        private String format = "audio/L16;rate=16000";
        private String encoding = "raw";
        private String audio = "";

        public String getAudio() {
            return audio;
        }

        public String getEncoding() {
            return encoding;
        }

        public String getFormat() {
            return format;
        }

        public int getStatus() {
            return status;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public void setEncoding(String encoding) {
            this.encoding = encoding;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * The bytes become a String through new String(data), which decodes them with the platform
     * default charset and does no Base64 or other text encoding. Passing null throws
     * NullPointerException.
     */
    public static IflyRecogUpEntity genFrontFrag(byte[] data) {
        IflyRecogUpEntity e = new IflyRecogUpEntity();
        e.setBusiness(new IflyBusinessEntity());
        e.setCommon(new IflyCommonEntity());
        IflyDataEntity dataEntity = new IflyDataEntity();
        dataEntity.setAudio(new String(data));
        dataEntity.setStatus(IflyRecogUpEntity.STATUS_AUDIO_FRAGMENT_BEGIN);
        e.setData(dataEntity);
        return e;
    }

    /**
     * Only the data part is set, so getCommon and getBusiness return null on this message.
     */
    public static IflyRecogUpEntity genMediumFrag(byte[] data) {
        IflyRecogUpEntity e = new IflyRecogUpEntity();
        IflyDataEntity dataEntity = new IflyDataEntity();
        dataEntity.setAudio(new String(data));
        dataEntity.setStatus(IflyRecogUpEntity.STATUS_AUDIO_FRAGMENT_SENDING);
        e.setData(dataEntity);
        return e;
    }

    /**
     * No audio is set, so the audio field keeps its empty default.
     */
    public static IflyRecogUpEntity genEndFrag() {
        IflyRecogUpEntity e = new IflyRecogUpEntity();
        IflyDataEntity dataEntity = new IflyDataEntity();
        dataEntity.setStatus(IflyRecogUpEntity.STATUS_AUDIO_FRAGMENT_END);
        e.setData(dataEntity);
        return e;
    }

    public IflyBusinessEntity getBusiness() {
        return business;
    }

    public IflyCommonEntity getCommon() {
        return common;
    }

    public IflyDataEntity getData() {
        return data;
    }

    public void setBusiness(IflyBusinessEntity business) {
        this.business = business;
    }

    public void setCommon(IflyCommonEntity common) {
        this.common = common;
    }

    public void setData(IflyDataEntity data) {
        this.data = data;
    }
}
