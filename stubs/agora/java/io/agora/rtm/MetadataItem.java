// Stand-in for the Agora RTM SDK (io.agora.rtm): one key/value item of a channel's metadata.
package io.agora.rtm;

public class MetadataItem {
    private String key;
    private String value;

    public MetadataItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
