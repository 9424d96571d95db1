/*
 * Declares an empty SyncAdapter class with no fields or methods.
 */
package com.melvavia.adapter;

public class SyncAdapter {
}
