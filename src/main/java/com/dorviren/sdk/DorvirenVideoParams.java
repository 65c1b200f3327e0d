package com.dorviren.sdk;

import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class DorvirenVideoParams
{
  public interface SurfaceManager
  {
    /** Called when android.view.Surface need to be created.
     *  @return Created Surface object or null if failed.
     */
    Surface onSurfaceCreate( int device_number );
    /** Called when android.view.Surface need to be relayouted */
    void onSurfaceRelayout( Surface surface, int x, int y, int w, int h );
    /** Called when android.view.Surface need to be released */
    void onSurfaceRelease( Surface surface );
  }

  public static class EglClone
  {
    /** Display that will be used. */
    public final EGLDisplay mEglDisplay;
    /** Surface that will be used. */
    public final EGLSurface mEglSurface;
    /** Context that will be used. */
    public final EGLContext mEglContext;
    /** If true then Dorviren SDK will keep ownership of EGL objects untill stop.
     */
    public final boolean mTransferOwnership;

    /** Constructor
     * @param eglDisplay - Display that will be used.
     * @param eglSurface - Surface that will be used.
     * @param eglContext - Context that will be used.
     * @param transferOwnership - If true then Dorviren SDK will keep ownership
     *        of EGL objects untill stop.
     */
    public EglClone(
        EGLDisplay eglDisplay, EGLSurface eglSurface, EGLContext eglContext,
        boolean transferOwnership )
    {
      mEglDisplay = eglDisplay;
      mEglSurface = eglSurface;
      mEglContext = eglContext;
      mTransferOwnership = transferOwnership;
    }

    /**
     * Only the three EGL objects are compared. mTransferOwnership is ignored, so the same objects
     * with a different flag count as already present.
     */
    @Override
    public boolean equals( Object obj )
    {
      // self check
      if ( this == obj )
        return true;
      // null check
      if ( obj == null )
        return false;
      // type check and cast
      if ( getClass() != obj.getClass() )
        return false;

      final EglClone eglClone = (EglClone)obj;
      return mEglDisplay.equals( eglClone.mEglDisplay ) &&
          mEglSurface.equals( eglClone.mEglSurface ) &&
          mEglContext.equals( eglClone.mEglContext );
    }
  }

  /** List used to track changes when setting clones. */
  private List< EglClone > mCurrentClones = new LinkedList< EglClone >();

  /** Utility method that returns text description of EGL errors. */
  @SuppressWarnings( "deprecation" )
  private String getEGLErrorString( int error )
  {
    // GLUtils.getEGLErrorString exists only from API 14 onward. Older devices get the raw code in
    // hex.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
        ? GLUtils.getEGLErrorString( error )
        : Integer.toHexString( error );
  }

  /** Utility method that safely sets thread EGL context.
   * @param egl - EGL interface to be used.
   * @param display- Display that will be used.
   * @param surface - Surface that will be used.
   * @param context - Context that will be used.
   * @param transferOwnership - If true then Dorviren SDK will keep ownership of
   *   EGL objects untill stop.
   * @param cloneIndex - Index of the clone to save, or negative to save the
   *   main EGL.
   * @return NoError on success.
   */
  private DorvirenError handleEgl(
      EGL10 egl,
      EGLDisplay display, EGLSurface surface, EGLContext context,
      boolean transferOwnership, int cloneIndex )
  {
    // Null arguments throw instead of returning an error code.
    if ( egl == null || display == null || surface == null || context == null )
      throw new NullPointerException( "Invalid parameter" );

    // save currently bounded surface and context
    EGLDisplay prevDisplay = egl.eglGetCurrentDisplay();
    // Only the draw-surface query is guarded. An IllegalArgumentException leaves EGL_NO_SURFACE as
    // the value to restore.
    EGLSurface prevDrawSurface = EGL10.EGL_NO_SURFACE;
    try
    {
      prevDrawSurface = egl.eglGetCurrentSurface( EGL10.EGL_DRAW );
    }
    catch ( IllegalArgumentException ignored )
    {
    }
    EGLSurface prevReadSurface = egl.eglGetCurrentSurface( EGL10.EGL_READ );
    EGLContext prevContext = egl.eglGetCurrentContext();

    // The native save runs while the given objects are current on this thread. If binding fails,
    // nothing is saved.
    if ( ! egl.eglMakeCurrent( display, surface, surface, context ) )
    {
      Log.e( "DorvirenVideoParams", "handleEgl() eglMakeCurrent failed with " +
          getEGLErrorString( egl.eglGetError() ) );
      return DorvirenError.VideoResources;
    }

    DorvirenError result;
    if ( cloneIndex < 0 )
      result = native_SaveNativeEgl( transferOwnership );
    else
      result = native_SaveNativeClone( transferOwnership, cloneIndex );

    // Unbinding and restoring happen before the save result is checked, so the thread is put back
    // even when the save failed. A failure here returns VideoResources and the save result is only
    // in the log. If the reset fails, the previous context is not restored.
    if ( ! egl.eglMakeCurrent(
        display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT ) )
    {
      Log.e( "DorvirenVideoParams", "handleEgl() eglMakeCurrent reset failed with " +
          getEGLErrorString( egl.eglGetError() ) );
      return DorvirenError.VideoResources;
    }
    // The previous binding is restored only when it was on the same display; the comparison is by
    // reference. Otherwise the thread is left with nothing current.
    if ( prevDisplay == display &&
        ! egl.eglMakeCurrent( prevDisplay, prevDrawSurface, prevReadSurface, prevContext ) )
    {
      Log.e( "DorvirenVideoParams", "handleEgl() eglMakeCurrent restore failed with " +
          getEGLErrorString( egl.eglGetError() ) );
      return DorvirenError.VideoResources;
    }
    // Any native save failure is reported as VideoResources; the specific code only goes to the
    // log.
    if ( result != DorvirenError.NoError )
    {
      Log.e( "DorvirenVideoParams", "handleEgl() " +
          ( cloneIndex < 0 ? "native_SaveNativeEgl" : "native_SaveNativeClone" ) +
          " failed with " + result.toString() );
      return DorvirenError.VideoResources;
    }
    return DorvirenError.NoError;
  }

  /** Clears clone parameters at the given index. */
  private void native_ClearClone( int index )
  {
    DorvirenJNI.DorvirenVideoParams_native_ClearClone( swigCPtr, this, index );
  }
  /** Clears EGL params out. */
  private void native_ClearEgl()
  {
    DorvirenJNI.DorvirenVideoParams_native_ClearEgl( swigCPtr, this );
  }
  private void native_ClearSurface()
  {
    DorvirenJNI.DorvirenVideoParams_native_ClearSurface( swigCPtr, this );
  }
  private int native_GetMaxClones()
  {
    return DorvirenJNI.DorvirenVideoParams_native_GetMaxClones( swigCPtr, this );
  }
  private void native_MoveClone( int from, int to )
  {
    DorvirenJNI.DorvirenVideoParams_native_MoveClone( swigCPtr, this, from, to );
  }
  private void native_RemoveClone( int index )
  {
    DorvirenJNI.DorvirenVideoParams_native_RemoveClone( swigCPtr, this, index );
  }
  private DorvirenError native_SaveNativeEgl( boolean transferOwnership )
  {
    return DorvirenError.fromInt(
      DorvirenJNI.DorvirenVideoParams_native_SaveNativeEgl(
          swigCPtr, this, transferOwnership ) );
  }
  private DorvirenError native_SetSurface( Object surface )
  {
    return DorvirenError.fromInt(
      DorvirenJNI.DorvirenVideoParams_native_SetSurface( swigCPtr, this, surface ) );
  }
  private DorvirenError native_SetSurfaceManager( Object surfaceManager )
  {
    return DorvirenError.fromInt(
      DorvirenJNI.DorvirenVideoParams_native_SetSurfaceManager( swigCPtr, this, surfaceManager ) );
  }
  private void native_UpdateDeviceParams( int w, int h )
  {
    DorvirenJNI.DorvirenVideoParams_native_UpdateDeviceParams( swigCPtr, this, w, h );
  }

  public void clearClones()
  {
    // Native slots are cleared before the Java list, leaving both empty. getMaxClones() is a
    // native call on every pass.
    for ( int i = 0; i < getMaxClones(); ++ i )
      native_ClearClone( i );
    mCurrentClones.clear();
  }
  public void clearEgl()
  {
    native_ClearEgl();
  }
  public void clearSurface()
  {
    native_ClearSurface();
  }
  public int getMaxClones()
  {
    return native_GetMaxClones();
  }
  /** Sets the EGL clones.
   * @param clones - List of EGL objects that will be used. If clones list
   *   size is greater than @see #getMaxClones() value then last items in
   *   list will be ignored.
   */
  public DorvirenError setClones( EGL10 egl, List< EglClone > clones )
  {
    // remove clones that are not in, but ignore order of clones
    for ( int i = 0; i < mCurrentClones.size(); ++ i )
    {
      // Each removal is applied at the same index natively and in the list, then i is stepped back
      // to revisit the shifted entry. For example, current [A,B,C] with new [C]: A is removed at
      // 0, B moves to 0 and is removed, and C stays.
      if ( clones.indexOf( mCurrentClones.get( i ) ) < 0 )
      {
        native_RemoveClone( i );
        mCurrentClones.remove( i );
        -- i;
      }
    }
    // add new clones, clones that are already in are ignored
    for ( EglClone clone : clones )
    {
      // Clones beyond the limit are only logged; the call still returns NoError.
      if ( mCurrentClones.size() >= getMaxClones() )
      {
        Log.e( "DorvirenVideoParams", "setClones() too many " +
            "clones provided, using only " + String.valueOf( getMaxClones() ) );
        break;
      }
      // Matching uses equals, so a clone already saved, or repeated within clones, is skipped even
      // if its transfer flag differs.
      if ( mCurrentClones.indexOf( clone ) >= 0 )
        continue;
      // Each new clone goes into the next free slot. On failure the method returns at once:
      // removals and clones saved earlier in this call stay, and later ones are not tried.
      DorvirenError result = handleEgl(
          egl, clone.mEglDisplay, clone.mEglSurface, clone.mEglContext,
          clone.mTransferOwnership, mCurrentClones.size() );
      if ( result != DorvirenError.NoError )
        return result;
      mCurrentClones.add( clone );
    }
    return DorvirenError.NoError;
  }
  /** Sets the main EGL objects.
   * @param egl - EGL interface that must be used in this thread.
   * @param display- Display that will be used.
   * @param surface - Surface that will be used.
   * @param context - Context that will be used.
   * @param transferOwnership - If true then Dorviren SDK will keep ownership of
   *   EGL objects untill stop.
   */
  public DorvirenError setEgl(
      EGL10 egl, EGLDisplay display, EGLSurface surface, EGLContext context,
      boolean transferOwnership )
  {
    // A negative index selects the main EGL slot rather than a clone.
    return handleEgl(
        egl, display, surface, context, transferOwnership, -1 );
  }
  public DorvirenError setSurface( Surface surface )
  {
    return native_SetSurface( surface );
  }
  public DorvirenError setSurfaceManager( SurfaceManager surfaceManager )
  {
    return native_SetSurfaceManager( surfaceManager );
  }
  public void setSurfaceSize( int w, int h )
  {
    native_UpdateDeviceParams( w, h );
  }

  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DorvirenVideoParams( long cPtr, boolean cMemoryOwn )
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr( DorvirenVideoParams obj )
  {
    return ( obj == null ) ? 0 : obj.swigCPtr;
  }

  protected void finalize()
  {
    delete();
  }

  /**
   * Same single-free rule as the other wrappers: the owner flag is cleared before freeing and the
   * address is zeroed.
   */
  public synchronized void delete()
  {
    if ( swigCPtr != 0 )
    {
      if ( swigCMemOwn )
      {
        swigCMemOwn = false;
        DorvirenJNI.delete_DorvirenVideoParams( swigCPtr );
      }
      swigCPtr = 0;
    }
  }

  public void setCrc32( int value )
  {
    DorvirenJNI.DorvirenVideoParams_crc32_set( swigCPtr, this, value );
  }

  public int getCrc32()
  {
    return DorvirenJNI.DorvirenVideoParams_crc32_get( swigCPtr, this );
  }

  public void setDevice_name( String value )
  {
    DorvirenJNI.DorvirenVideoParams_device_name_set( swigCPtr, this, value );
  }

  public String getDevice_name()
  {
    return DorvirenJNI.DorvirenVideoParams_device_name_get( swigCPtr, this );
  }

  public void setDevice_number( int value )
  {
    DorvirenJNI.DorvirenVideoParams_device_number_set( swigCPtr, this, value );
  }

  public int getDevice_number()
  {
    return DorvirenJNI.DorvirenVideoParams_device_number_get( swigCPtr, this );
  }

  public void setDisabled( int value )
  {
    DorvirenJNI.DorvirenVideoParams_disabled_set( swigCPtr, this, value );
  }

  public int getDisabled()
  {
    return DorvirenJNI.DorvirenVideoParams_disabled_get( swigCPtr, this );
  }

  public void setProps( DorvirenVideoProperties value )
  {
    DorvirenJNI.DorvirenVideoParams_props_set( swigCPtr, this,
        DorvirenVideoProperties.getCPtr( value ), value );
  }

  public DorvirenVideoProperties getProps()
  {
    // The returned wrapper does not own its native memory, so deleting it never frees anything.
    return new DorvirenVideoProperties( DorvirenJNI.DorvirenVideoParams_props_get( swigCPtr, this ), false );
  }

  /**
   * Unlike setEgl and setClones, this public entry does not bind the EGL objects around the save.
   */
  public DorvirenError native_SaveNativeClone( boolean transferOwnership, int cloneIndex )
  {
    return DorvirenError.fromInt(
        DorvirenJNI.DorvirenVideoParams_native_SaveNativeClone( swigCPtr, this, transferOwnership, cloneIndex ) );
  }

  public DorvirenVideoParams()
  {
    this( DorvirenJNI.new_DorvirenVideoParams(), true );
  }

}
