/*
 * Base for one operation-log line; each subclass supplies its bytes through getContent.
 */
package com.torbedor.iReader.datacollect;

/**
 * One line of the operation log.
 */
abstract class LogItem {
    abstract byte[] getContent();
}
