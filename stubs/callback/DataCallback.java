package callback;

import com.koushikdutta.async.j_2;
import com.koushikdutta.async.l_2;

/**
 * Stand-in for AndroidAsync's DataCallback: a(emitter, data) is called with the bytes an emitter
 * received; the callee takes what it uses out of the list.
 */
public interface DataCallback {

    void a(l_2 emitter, j_2 data);
}
