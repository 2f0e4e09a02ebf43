package callback;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;

/**
 * Stand-in for AndroidAsync's DataCallback: onDataAvailable(emitter, data) is called with the
 * bytes an emitter received; the callee takes what it uses out of the list.
 */
public interface DataCallback {

    void onDataAvailable(DataEmitter emitter, ByteBufferList data);
}
