/*
 * Defines the Binder callback contract that reports a boost's progress: a start notice, a call
 * carrying one string per item, and a final call carrying an int result. The receiving side
 * extends Stub, whose onTransact checks the interface token and maps codes 1, 2 and 3 to
 * onBoostStart, onBoosting and onBoostFinished. A sender holding only an IBinder wraps it with
 * asInterface, which yields a Proxy that writes the same fields into a Parcel and waits for the
 * reply. IBoostApi's setBoostListener carries such a binder, and its onTransact unwraps it through
 * this asInterface. The service side therefore calls these methods through a Proxy whenever the
 * listener lives in another process.
 */
package com.alterel.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBoostListener extends IInterface {
  void onBoostFinished(int result) throws RemoteException;
  
  void onBoosting(String item) throws RemoteException;
  
  void onBoostStart() throws RemoteException;
  
  public static abstract class Stub extends Binder implements IBoostListener {
    private static final String DESCRIPTOR = "com.alterel.api.IBoostListener";
    
    /**
     * These codes are shared with the Proxy's transact calls. The three must stay distinct and
     * match the switch in onTransact.
     */
    static final int TRANSACTION_onBoostFinished = 3;
    
    static final int TRANSACTION_onBoostStart = 1;
    
    static final int TRANSACTION_onBoosting = 2;
    
    public Stub() {
      attachInterface(this, "com.alterel.api.IBoostListener");
    }
    
    public static IBoostListener asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface localInterface = binder.queryLocalInterface("com.alterel.api.IBoostListener");
      // Callers in the same process get the Stub itself, so callbacks run directly without
      // parceling. Otherwise every call goes through the Proxy.
      return (localInterface != null && localInterface instanceof IBoostListener) ? (IBoostListener)localInterface : new IBoostListener.Stub.Proxy(binder);
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // 1598968902 is INTERFACE_TRANSACTION
      if (code != 1598968902)
        switch (code) {
          default:
            return super.onTransact(code, data, reply, flags);
          case 3:
            data.enforceInterface("com.alterel.api.IBoostListener");
            // The int is read from the position where the Proxy wrote it, right after the
            // interface token.
            onBoostFinished(data.readInt());
            reply.writeNoException();
            return true;
          case 2:
            data.enforceInterface("com.alterel.api.IBoostListener");
            // readString yields null when the sender wrote null, and that null is passed on
            // unchanged.
            onBoosting(data.readString());
            reply.writeNoException();
            return true;
          case 1:
            data.enforceInterface("com.alterel.api.IBoostListener");
            onBoostStart();
            reply.writeNoException();
            return true;
        }  
      // Reached only for the code tested above. It answers with the descriptor so a caller can
      // check which interface this binder serves.
      reply.writeString("com.alterel.api.IBoostListener");
      return true;
    }
    
    private static class Proxy implements IBoostListener {
      public static IBoostListener sDefaultImpl;
      
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor() {
        return "com.alterel.api.IBoostListener";
      }
      
      public void onBoostFinished(int result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.alterel.api.IBoostListener");
          data.writeInt(result);
          // With flags 0 the caller waits until the remote onBoostFinished returns or fails.
          boolean transacted = this.mRemote.transact(3, data, reply, 0);
          // A false return means the code was not handled. The call then goes to the default
          // implementation if one is set, and otherwise falls through to readException.
          if (!transacted && IBoostListener.Stub.getDefaultImpl() != null) {
            IBoostListener.Stub.getDefaultImpl().onBoostFinished(result);
            return;
          } 
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      public void onBoosting(String item) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.alterel.api.IBoostListener");
          data.writeString(item);
          boolean transacted = this.mRemote.transact(2, data, reply, 0);
          if (!transacted && IBoostListener.Stub.getDefaultImpl() != null) {
            IBoostListener.Stub.getDefaultImpl().onBoosting(item);
            return;
          } 
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      public void onBoostStart() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.alterel.api.IBoostListener");
          // No argument follows the token, so the receiver's onTransact reads nothing more for
          // code 1.
          boolean transacted = this.mRemote.transact(1, data, reply, 0);
          if (!transacted && IBoostListener.Stub.getDefaultImpl() != null) {
            IBoostListener.Stub.getDefaultImpl().onBoostStart();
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
     * Stores the fallback in a static field of Proxy, shared by every proxy in the process. A null
     * argument returns false, and a second call after a successful one throws.
     */
    public static boolean setDefaultImpl(IBoostListener impl) {
      if (IBoostListener.Stub.Proxy.sDefaultImpl == null) {
        if (impl != null) {
          IBoostListener.Stub.Proxy.sDefaultImpl = impl;
          return true;
        } 
        return false;
      } 
      throw new IllegalStateException("setDefaultImpl() called twice");
    }
    
    public static IBoostListener getDefaultImpl() {
      return IBoostListener.Stub.Proxy.sDefaultImpl;
    }
  }
  
  /**
   * Empty callbacks whose asBinder returns null, leaving no binder to pass across processes. This
   * makes it a fit for setDefaultImpl.
   */
  public static class Default implements IBoostListener {
    public void onBoostStart() throws RemoteException {}
    
    public void onBoosting(String item) throws RemoteException {}
    
    public void onBoostFinished(int result) throws RemoteException {}
    
    public IBinder asBinder() {
      return null;
    }
  }
}
