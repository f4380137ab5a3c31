/*
 * Java handle to a counter object on the Go side of go.Seq, identified by refnum. Both
 * constructors register the handle with Seq.trackGoRef; write and the total accessors are native
 * calls.
 */
package lanledor;

import go.Seq;

import java.util.Arrays;

public final class WriteCounter implements Seq.Proxy {
    static {
        // Lanledor.touch() runs when the class is first initialized, before any constructor or
        // native method.
        Lanledor.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public WriteCounter(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public WriteCounter() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    public native long write(byte[] in);
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof WriteCounter)) {
            return false;
        }
        WriteCounter that = (WriteCounter)o;
        boolean eq;
        // Equality, hashing and toString go only by getTotal, so two counters with equal totals
        // compare equal.
        eq = this.getTotal() == that.getTotal();
        return eq;
    }
    
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {getTotal()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("WriteCounter").append("{");
        b.append("Total:").append(getTotal()).append(",");
        return b.append("}").toString();
    }
    
    public final native long getTotal();
    
    public final native void setTotal(long v);
}
