// Stand-in for the ShareSDK internal base of its log records (cn.sharesdk.framework.b.b.c), as far as
// the project's record b uses it: a record has a tag (a()), shared send-throttling hooks (interval
// b(), limit c(), count d()/f(), last time e()/a(long)), the key f and the extra text m.
package cn.sharesdk.framework.b.b;

public abstract class c {
    /** Key of the app the record belongs to; its first 16 characters key the encrypted part. */
    public String f;
    /** Extra text appended at the end of the record. */
    public String m;

    /** Tag that starts the record. */
    protected abstract String a();

    /** Remembers when a record of this kind was last sent. */
    protected abstract void a(long time);

    /** Shortest interval between two sends, in milliseconds. */
    protected abstract int b();

    /** Most sends allowed. */
    protected abstract int c();

    /** Sends made so far. */
    protected abstract long d();

    /** When a record of this kind was last sent. */
    protected abstract long e();

    /** Counts one more send. */
    protected abstract void f();

    @Override
    public String toString() {
        return a();
    }
}
