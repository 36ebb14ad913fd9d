/*
 * Stand-in for the APM SDK, which is not served by any registry. It keeps and logs
 * (android.util.Log) what it is given and reports nowhere.
 */
package com.aliyun.emas.apm.crash;

public final class StackFrame {
    private final String address;
    private final String file;
    private final String library;
    private final int line;
    private final String symbol;

    private StackFrame(Builder b) {
        address = b.address;
        file = b.file;
        library = b.library;
        line = b.line;
        symbol = b.symbol;
    }

    public String getAddress() { return address; }
    public String getFile() { return file; }
    public String getLibrary() { return library; }
    public int getLine() { return line; }
    public String getSymbol() { return symbol; }

    @Override
    public String toString() {
        return symbol + " (" + library + "/" + file + ":" + line + ") @" + address;
    }

    public static final class Builder {
        private String address;
        private String file;
        private String library;
        private int line;
        private String symbol;

        public Builder setAddress(String v) { address = v; return this; }
        public Builder setFile(String v) { file = v; return this; }
        public Builder setLibrary(String v) { library = v; return this; }
        public Builder setLine(int v) { line = v; return this; }
        public Builder setSymbol(String v) { symbol = v; return this; }

        public StackFrame build() { return new StackFrame(this); }
    }
}
