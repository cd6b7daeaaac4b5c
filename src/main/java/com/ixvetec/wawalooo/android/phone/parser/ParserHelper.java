/*
 * Abstract base for parsers that turn an input stream into a value of type T.
 */
package com.ixvetec.wawalooo.android.phone.parser;

import java.io.InputStream;

/**
 * 数据解析基类
 */
public abstract class ParserHelper<T> {
    public abstract T parser(InputStream in);
}
