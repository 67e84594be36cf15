/*
 * Builds one log line from a time, key and value set before getContent is called.
 */
package com.torbedor.iReader.datacollect;

/**
 * A logged key and value, with the time when one was set: "time,key,value" or "key,value".
 */
final class LogEntry extends LogItem {
    private long time;
    private String key;
    private String value;

    final void setTime(long time) {
        this.time = time;
    }

    final void setKey(String key) {
        this.key = key;
    }

    final void setValue(String value) {
        this.value = value;
    }

    @Override
    final byte[] getContent() {
        // Example: time 1700, key open, value 3 gives "1700,open,3"; with the time left at 0 it
        // gives "open,3". A null key or value prints as null.
        return ((time != 0 ? time + "," : "") + key + "," + value).getBytes();
    }
}
