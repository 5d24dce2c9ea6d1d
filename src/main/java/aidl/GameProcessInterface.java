/*
 * Lets one process query and stop a game process over Binder. The game process implements Stub,
 * whose onTransact decodes each incoming call code, runs the matching method and writes its
 * result. Another process wraps the IBinder it receives with asInterface and gets a Proxy. The
 * Proxy writes the interface token, sends the call code and reads back the same fields in the same
 * order. Both sides must agree on the descriptor string and the four call codes.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A game process as the main process sees it (the Java form of GameProcessInterface.aidl: the
 * build has no aidl tool).
 */
public interface GameProcessInterface extends IInterface {

  String getProcessName() throws RemoteException;

  long getProcessId() throws RemoteException;

  boolean isCocosRunning() throws RemoteException;

  void killMyProcess() throws RemoteException;

  abstract class Stub extends Binder implements GameProcessInterface {

    private static final String DESCRIPTOR = "aidl.GameProcessInterface";
    /**
     * Call codes start at FIRST_CALL_TRANSACTION and are consecutive, so onTransact can reject
     * anything outside getProcessName..killMyProcess with one range check. A new method needs a
     * code after the last one and a wider check.
     */
    static final int TRANSACTION_getProcessName = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_getProcessId = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_isCocosRunning = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_killMyProcess = IBinder.FIRST_CALL_TRANSACTION + 3;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static GameProcessInterface asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      // Inside the same process queryLocalInterface returns the Stub itself, so calls run directly
      // without parceling; otherwise a Proxy marshals them.
      IInterface local = obj.queryLocalInterface(DESCRIPTOR);
      if (local instanceof GameProcessInterface) {
        return (GameProcessInterface) local;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      // Codes outside the range, such as system codes, go to Binder's own handling.
      if (code < TRANSACTION_getProcessName || code > TRANSACTION_killMyProcess) {
        return super.onTransact(code, data, reply, flags);
      }
      // Throws SecurityException when the caller's interface token does not match DESCRIPTOR.
      data.enforceInterface(DESCRIPTOR);
      switch (code) {
        case TRANSACTION_getProcessName:
          String name = getProcessName();
          reply.writeNoException();
          reply.writeString(name);
          return true;
        case TRANSACTION_getProcessId:
          long pid = getProcessId();
          reply.writeNoException();
          reply.writeLong(pid);
          return true;
        case TRANSACTION_isCocosRunning:
          boolean running = isCocosRunning();
          reply.writeNoException();
          // Booleans travel as an int, 1 or 0, and the Proxy reads any nonzero value as true.
          reply.writeInt(running ? 1 : 0);
          return true;
        // Only TRANSACTION_killMyProcess can reach here because of the range check above.
        default:
          killMyProcess();
          reply.writeNoException();
          return true;
      }
    }

    private static class Proxy implements GameProcessInterface {

      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      /**
       * Returns the reply parcel the caller passed in, after readException rethrows any exception
       * the remote side wrote. The finally block recycles data, but the caller still owns reply
       * and must recycle it.
       */
      private Parcel call(int code, Parcel reply) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(code, data, reply, 0);
          reply.readException();
          return reply;
        } finally {
          data.recycle();
        }
      }

      @Override
      public String getProcessName() throws RemoteException {
        Parcel reply = call(TRANSACTION_getProcessName, Parcel.obtain());
        try {
          return reply.readString();
        } finally {
          reply.recycle();
        }
      }

      @Override
      public long getProcessId() throws RemoteException {
        Parcel reply = call(TRANSACTION_getProcessId, Parcel.obtain());
        try {
          return reply.readLong();
        } finally {
          reply.recycle();
        }
      }

      @Override
      public boolean isCocosRunning() throws RemoteException {
        Parcel reply = call(TRANSACTION_isCocosRunning, Parcel.obtain());
        try {
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
        }
      }

      @Override
      public void killMyProcess() throws RemoteException {
        call(TRANSACTION_killMyProcess, Parcel.obtain()).recycle();
      }
    }
  }
}
