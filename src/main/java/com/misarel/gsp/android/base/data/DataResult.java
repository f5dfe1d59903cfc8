package com.misarel.gsp.android.base.data;

/** The result of a synchronous SDK call; no channel here offers one. */
public class DataResult<T> {
}
