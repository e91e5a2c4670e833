/*
 * Defines a Binder IPC contract with two calls: one starts a boost over a list of strings, the
 * other registers a listener for its progress. A caller turns an IBinder into an IBoostApi through
 * Stub.asInterface, which returns the local object in the same process and a Proxy otherwise. The
 * Proxy writes the interface token and the arguments into a Parcel and transacts with code 1 or 2.
 * On the other side, the Stub's onTransact checks the token, reads the same fields in the same
 * order and calls the implementation. A default implementation, set once for the process, takes
 * over when a transaction is not handled.
 */
package com.alterel.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IBoostApi extends IInterface {
  void startBoost(List<String> list) throws RemoteException;
  
  void setBoostListener(IBoostListener listener) throws RemoteException;
  
  /**
   * Service-side base class. The attachInterface call in the constructor lets queryLocalInterface
   * find this object, so callers in the same process skip parceling.
   */
  public static abstract class Stub extends Binder implements IBoostApi {
    private static final String DESCRIPTOR = "com.alterel.api.IBoostApi";
    
    /**
     * These codes must match the onTransact switch and the codes the Proxy passes to transact.
     * Changing one side alone sends calls to the wrong method.
     */
    static final int TRANSACTION_setBoostListener = 2;
    
    static final int TRANSACTION_startBoost = 1;
    
    public Stub() {
      attachInterface(this, "com.alterel.api.IBoostApi");
    }
    
    public static IBoostApi asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface localInterface = binder.queryLocalInterface("com.alterel.api.IBoostApi");
      // A local object that does not implement IBoostApi also falls back to a Proxy around the
      // binder.
      return (localInterface != null && localInterface instanceof IBoostApi) ? (IBoostApi)localInterface : new IBoostApi.Stub.Proxy(binder);
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // 1598968902 is INTERFACE_TRANSACTION
      if (code != 1598968902) {
        switch (code) {
          default:
            return super.onTransact(code, data, reply, flags);
          case 2:
            data.enforceInterface("com.alterel.api.IBoostApi");
            // A null binder in the parcel becomes a null listener, because
            // IBoostListener.Stub.asInterface returns null for it.
            setBoostListener(IBoostListener.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
          case 1:
            // Code 1 leaves the switch and reaches the startBoost unpacking below it.
            break;
        } 
        data.enforceInterface("com.alterel.api.IBoostApi");
        startBoost(data.createStringArrayList());
        reply.writeNoException();
        return true;
      } 
      reply.writeString("com.alterel.api.IBoostApi");
      return true;
    }
    
    private static class Proxy implements IBoostApi {
      public static IBoostApi sDefaultImpl;
      
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor() {
        return "com.alterel.api.IBoostApi";
      }
      
      public void startBoost(List<String> list) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.alterel.api.IBoostApi");
          data.writeStringList(list);
          // Flags 0 makes this a blocking two-way call, so reply holds the outcome once transact
          // returns. A false return means the remote side did not handle the code.
          boolean transacted = this.mRemote.transact(1, data, reply, 0);
          if (!transacted && IBoostApi.Stub.getDefaultImpl() != null) {
            IBoostApi.Stub.getDefaultImpl().startBoost(list);
            return;
          } 
          // Rethrows an exception that the remote side wrote into the reply, and does nothing
          // after writeNoException.
          reply.readException();
          return;
        } finally {
          // Both parcels come from a pool and go back on every path, including the
          // default-implementation return and thrown exceptions.
          reply.recycle();
          data.recycle();
        } 
      }
      
      public void setBoostListener(IBoostListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          IBinder listenerBinder;
          data.writeInterfaceToken("com.alterel.api.IBoostApi");
          if (listener != null) {
            listenerBinder = listener.asBinder();
          } else {
            listenerBinder = null;
          } 
          data.writeStrongBinder(listenerBinder);
          boolean transacted = this.mRemote.transact(2, data, reply, 0);
          if (!transacted && IBoostApi.Stub.getDefaultImpl() != null) {
            IBoostApi.Stub.getDefaultImpl().setBoostListener(listener);
            return;
          } 
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
    
    /**
     * Only the first non-null argument is stored, and that call returns true. Passing null returns
     * false while nothing is set, and any call after a successful one throws.
     */
    public static boolean setDefaultImpl(IBoostApi impl) {
      if (IBoostApi.Stub.Proxy.sDefaultImpl == null) {
        if (impl != null) {
          IBoostApi.Stub.Proxy.sDefaultImpl = impl;
          return true;
        } 
        return false;
      } 
      throw new IllegalStateException("setDefaultImpl() called twice");
    }
    
    public static IBoostApi getDefaultImpl() {
      return IBoostApi.Stub.Proxy.sDefaultImpl;
    }
  }
  
  /**
   * No-op implementation whose asBinder returns null, so it has no binder to pass across
   * processes. It suits use as the argument to setDefaultImpl.
   */
  public static class Default implements IBoostApi {
    public void startBoost(List<String> list) throws RemoteException {}
    
    public void setBoostListener(IBoostListener listener) throws RemoteException {}
    
    public IBinder asBinder() {
      return null;
    }
  }
}
