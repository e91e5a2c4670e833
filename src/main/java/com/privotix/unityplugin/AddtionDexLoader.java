package com.privotix.unityplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.weltara.sdk.Utile;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

@SuppressLint({ "NewApi", "SdCardPath" })
public class AddtionDexLoader {
	private static final String TAG = "AddtionDexLoader";

	private static final boolean mConfigUseNewMechanism = true;

	/**
	 * 加载APK(Dex)文件
	 * @param apkName : assets目录下的文件
	 */
	public static void Load(Context context, String apkName) {
		if(Utile.isDebug()) {
			Long threadId = Thread.currentThread().getId();
			Utile.LogDebug(TAG, "Load, context: " + context + ", threadId: " + threadId + ", apkName: " + apkName);
		}

		try {
			ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
			InputStream apkInputStream = null;
			FileOutputStream apkFileOutputStream = null;
			File outputApkFile = null;
			File optDir = null;
			String outputApkVersion = "";
			String outputApkFileMD5 = "";

			try {
				apkInputStream = context.getApplicationContext().getAssets().open(apkName);
			}
			catch (Throwable ex) {
				if(Utile.isDebug()){
				}
				// Without the asset there is nothing to load, so Load returns silently.
				return;
			}

			// get version
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
				outputApkVersion = packageInfo.versionName;
				if(Utile.isDebug()){
					Utile.LogDebug(TAG, "Load, outputApkVersion: " + outputApkVersion);
				}
			}
			catch (Throwable ex) {
				if(Utile.isDebug()){
					Utile.LogWarn(TAG, "Load, versionName Throwable: " + ex.toString());
				}
			}
			
			// get md5 file
			InputStream md5InputStream = null;
			try {
				md5InputStream = context.getApplicationContext().getAssets().open(apkName + ".md5");
				if(md5InputStream != null) {
					BufferedReader md5Reader = null;
					try {
						md5Reader = new BufferedReader(new InputStreamReader(md5InputStream));
						String readString = null;
						while ((readString = md5Reader.readLine()) != null) {
							// md5
							if(readString != null && readString.length() == 32){
								// Only lines of exactly 32 characters count as an MD5. If several
								// match, the last one wins.
								outputApkFileMD5 = readString.toLowerCase();
								if(Utile.isDebug()){
									Utile.LogDebug(TAG, "Load, outputApkFileMD5: " + outputApkFileMD5);
								}
							}
						}
					} catch (Throwable ex) {
						if(Utile.isDebug()){
							Utile.LogWarn(TAG, "Load, read md5 file Throwable: " + ex.toString());
						}
					} 
					finally {
						try {
							if (md5Reader != null) {
								md5Reader.close();
							}
						} catch (Throwable ex) {
							if(Utile.isDebug()){
								Utile.LogWarn(TAG, "Load, close md5 file BufferedReader Throwable: " + ex.toString());
							}
						}
					}
				}
			} catch (Throwable ex) {
				if(Utile.isDebug()){
					Utile.LogWarn(TAG, "Load, open md5 file Throwable: " + ex.toString());
				}
			} 
			finally {
				try {
					if (md5InputStream != null) {
						md5InputStream.close();
					}
				} catch (Throwable ex) {
					if(Utile.isDebug()){
						Utile.LogWarn(TAG, "Load, close md5 file Throwable: " + ex.toString());
					}
				}
			}
			
			// copy apk file to data dir
			try {
				outputApkFile = new File(appInfo.dataDir, apkName);
				String lastOutputApkFileMD5 = "";
				// need re create apk file in data dir
				boolean needCreate = true;
				try {
					if(outputApkFile.exists()) {
						// size and version are only checked when no stored md5 can be compared
						boolean checkSize = true;
						boolean checkVersion = true;
						// With a 32-character MD5 from the assets, the stored MD5 decides on its
						// own; size and version are only consulted when no MD5 was stored before.
						if(outputApkFileMD5 != null && outputApkFileMD5.length() == 32) {
							lastOutputApkFileMD5 = Utile.readFromFile(context, "lastOutputApkFileMD5");
							if(Utile.isDebug()) {
								Utile.LogDebug(TAG, "Load, lastOutputApkFileMD5: " + lastOutputApkFileMD5);
							}
							if(lastOutputApkFileMD5 != null && !lastOutputApkFileMD5.isEmpty()) {
								// The copy is rebuilt only when the stored MD5 differs from the
								// one shipped next to the asset. The comparison ignores case.
								needCreate = !lastOutputApkFileMD5.toLowerCase().contentEquals(outputApkFileMD5.toLowerCase());
								checkSize = false;
								checkVersion = false;
							}
						}
						if(checkSize) {
							try {
								long oldapkSize = outputApkFile.length();
								// available() on the asset stream is taken as the full asset size.
								// The copy is kept when it matches the length of the file already
								// in dataDir.
								long newapkSize = apkInputStream.available();
								if(Utile.isDebug()){
									Utile.LogDebug(TAG, "Load, apk file old size: " + oldapkSize + ", new size: " + newapkSize);
								}
								if(oldapkSize == newapkSize){
									needCreate = false;
								}
								// The version check runs only if reading the size threw.
								checkVersion = false;
							} catch (Throwable ex) {
								if(Utile.isDebug()){
									Utile.LogWarn(TAG, "Load, apk file available Throwable: " + ex.toString());
								}
							}
						}
						if(checkVersion) {
							if(outputApkVersion != null && !outputApkVersion.isEmpty()) {
								String lastOutputApkVersion = Utile.readFromFile(context, "lastOutputApkVersion");
								if(Utile.isDebug()) {
									Utile.LogDebug(TAG, "Load, lastOutputApkVersion: " + lastOutputApkVersion);
								}
								// The copy is kept when the stored version name equals the current
								// versionName.
								if(lastOutputApkVersion != null && !lastOutputApkVersion.isEmpty() && lastOutputApkVersion.contentEquals(outputApkVersion)) {
									needCreate = false;
								}
							}
						}
					}
					else {
						needCreate = true;
					}
				} catch (Throwable ex) {
					// Any failure while checking the existing copy forces a fresh copy.
					needCreate = true;
					if(Utile.isDebug()){
						Utile.LogWarn(TAG, "Load, 1, exists outputApkFile Throwable: " + ex.toString());
					}
				}
				
				// opt dir
				optDir = new File(appInfo.dataDir, "opt");
				
				if(needCreate) {
					if(Utile.isDebug()) {Utile.LogDebug(TAG, "Load, use outputApkFile, try to delete...");}
					// try to delete apk file
					if(outputApkFile != null) {
						try {
							if(outputApkFile.exists()) {
								if (outputApkFile.delete()) {
									if(Utile.isDebug()){Utile.LogDebug(TAG, "Load, delete outputApkFile");}
								}
								else {
									if(Utile.isDebug()){
										Utile.LogError(TAG, "Load, can't delete outputApkFile");
										Utile.toastMakeText(context, "Load, can't delete outputApkFile");
									}
								}
							}
						} 
						catch (Throwable ex) {
							if(Utile.isDebug()){
								Utile.LogError(TAG, "Load, delete outputApkFile Throwable: " + ex.toString());
								Utile.toastMakeText(context, "Load, delete outputApkFile Throwable: " + ex.toString());
							}
						}
					}
					
					// create and copy apk from assets
					if(apkInputStream != null) {
						try {
							outputApkFile = new File(appInfo.dataDir, apkName);
							apkFileOutputStream = new FileOutputStream(outputApkFile);
							long beginTime = 0l;
							if(Utile.isDebug()) {
								beginTime = System.currentTimeMillis();
								Utile.LogDebug(TAG, "Load, copy apk file beign time: " + beginTime);
							}
							byte[] buf = new byte[8192];
							int byteCount;
							while ((byteCount = apkInputStream.read(buf)) != -1) {
								apkFileOutputStream.write(buf, 0, byteCount);
							}
							apkFileOutputStream.flush();
							if(Utile.isDebug()) {
								long deltaTime = System.currentTimeMillis() - beginTime;
								Utile.LogDebug(TAG, "Load, copy apk file delta time: " + deltaTime + " ms");
							}
							
							// write outputApkVersion
							if(outputApkVersion != null && !outputApkVersion.isEmpty()) {
								Utile.writeToFile(context, "lastOutputApkVersion", outputApkVersion);
							}
							
							// write outputApkFileMD5
							if(outputApkFileMD5 != null && outputApkFileMD5.length() == 32){
								Utile.writeToFile(context, "lastOutputApkFileMD5", outputApkFileMD5);
							}
							
							if(Utile.isDebug()){
								Utile.LogDebug(TAG, "Load, outputApkVersion: " + outputApkVersion + ", outputApkFileMD5: " + outputApkFileMD5 + ", outputApkFile: " + outputApkFile.getAbsolutePath());
							}
							
							// try to delete opt dir
							if(optDir != null) {
								try {
									if(optDir.exists()) {
										// File.delete on a directory succeeds only when it is
										// empty. A populated opt dir stays and logs "can't
										// delete".
										if (optDir.delete()) {
											if(Utile.isDebug()){Utile.LogDebug(TAG, "Load, delete opt dir");}
										}
										else {
											if(Utile.isDebug()){
												Utile.LogError(TAG, "Load, can't delete opt dir");
												Utile.toastMakeText(context, "Load, can't delete opt dir");
											}
										}
									}
								}
								catch (Throwable ex) {
									if(Utile.isDebug()){
										Utile.LogError(TAG, "Load, delete opt dir Throwable: " + ex.toString());
										Utile.toastMakeText(context, "Load, delete opt dir Throwable: " + ex.toString());
									}
								}
							}
						} 
						catch (Throwable ex) {
							if(Utile.isDebug()){
								Utile.LogError(TAG, "Load, outputApkFile Throwable: " + ex.toString());
								Utile.toastMakeText(context, "Load, outputApkFile Throwable: " + ex.toString());
							}
							// A partly written copy is removed, so it is not loaded below.
							outputApkFile.delete();
						} 
						finally {
							try {
								if (apkFileOutputStream != null) {
									apkFileOutputStream.close();
								}
							} catch (Throwable ex) {
								if(Utile.isDebug()){
									Utile.LogWarn(TAG, "Load, close apkFileOutputStream Throwable: " + ex.toString());
								}
							}
						}
					}
				}
				else {
					if(outputApkFileMD5 != null && outputApkFileMD5.length() == 32){
						if(lastOutputApkFileMD5 == null || lastOutputApkFileMD5.isEmpty()) {
							// The existing copy was accepted by size or version and no MD5 was
							// stored yet. Storing it now lets later runs compare by MD5.
							Utile.writeToFile(context, "lastOutputApkFileMD5", outputApkFileMD5);
						}
					}
				}
			} 
			finally {
				try {
					if (apkInputStream != null) {
						apkInputStream.close();
					}
				} catch (Throwable ex) {
					if(Utile.isDebug()){
						Utile.LogWarn(TAG, "Load, close apkInputStream Throwable: " + ex.toString());
					}
				}
			}

			// Load dex
			try {
				// If the copy failed or was never made, no file exists and nothing is loaded.
				if (!outputApkFile.exists()) {
					return;
				}

				try {
					boolean useNewMechanism = false;
					// mConfigUseNewMechanism is a constant true, so the merge path depends only on
					// canUseNewMechanism.
					if(mConfigUseNewMechanism){
						if(canUseNewMechanism(context)) {
							useNewMechanism = true;
						}
					}
					if(Utile.isDebug()){
						Utile.LogDebug(TAG, "Load, useNewMechanism: " + useNewMechanism);
					}
					
					// start time
					long beginTime = 0l;
					if(Utile.isDebug()) {
						beginTime = System.currentTimeMillis();
					}
					
					// rebuild optDir
					try {
						if (!optDir.exists()) {
							optDir.mkdir();
						}
					} catch (Throwable ex) {
						// If the opt dir cannot be created, optimized output goes straight into
						// dataDir.
						optDir = new File(appInfo.dataDir);
						if(Utile.isDebug()) {
							Utile.LogError(TAG, "Load, mk opt dir Throwable: " + ex.toString());
							Utile.toastMakeText(context, "Load, mk opt dir Throwable: " + ex.toString());
						}
					}
					
					String nativeLibraryDir = null;
					// nativeLibraryDir only exists on ApplicationInfo from API 9. Older devices
					// use the fixed /data/data/<package>/lib/ path.
					if (Build.VERSION.SDK_INT > 8) {
						nativeLibraryDir = appInfo.nativeLibraryDir;
					}
					else {
						nativeLibraryDir = "/data/data/" + appInfo.packageName + "/lib/";
					}
					
					ClassLoader pathClassLoader = context.getApplicationContext().getClassLoader();
					if(Utile.isDebug()) {
						Utile.LogDebug(TAG, "Load, pathClassLoaderParent: " + pathClassLoader.getParent().toString());
						Utile.LogDebug(TAG, "Load, pathClassLoader: " + pathClassLoader.toString());
					}
					
					DexClassLoader dexClassLoader = null;
					// In the merge path the DexClassLoader has the app loader as parent, so the
					// added dex can see app classes.
					if(useNewMechanism){
						// new dex class loader
						dexClassLoader = new DexClassLoader(outputApkFile.getAbsolutePath(), optDir.getAbsolutePath(), nativeLibraryDir, pathClassLoader);
					}
					
					// falls back to the old mechanism unless the merge succeeds
					boolean useOldMechanism = true;
					
					// new ------------------------
					if(useNewMechanism){
						try{
							long newBeginTime = 0l;
							if(Utile.isDebug()) {
								newBeginTime = System.currentTimeMillis();
							}
							Object pathClassLoaderPathList = getPathList(pathClassLoader);
							if(pathClassLoaderPathList == null) {
								// Each recorded error is persisted under "NewMechanismError". Any
								// non-empty value makes canUseNewMechanism return false on every
								// later Load, so one failure switches later runs to the
								// parent-injection path.
								setNewMechanismError(context, "pathClassLoaderPathList is null");
							}
							Object pathClassLoaderDexElements = getDexElements(pathClassLoaderPathList);
							if(pathClassLoaderDexElements == null) {
								setNewMechanismError(context, "pathClassLoaderDexElements is null");
							}
							Object dexClassLoaderPathList = getPathList(dexClassLoader);
							if(dexClassLoaderPathList == null) {
								setNewMechanismError(context, "dexClassLoaderPathList is null");
							}
							Object dexClassLoaderDexElements = getDexElements(dexClassLoaderPathList);
							if(dexClassLoaderDexElements == null) {
								setNewMechanismError(context, "dexClassLoaderDexElements is null");
							}
							// Both element arrays must be present. Otherwise useOldMechanism stays
							// true and the parent-injection path runs.
							if(pathClassLoaderDexElements != null && dexClassLoaderDexElements != null) {
								// pathClassLoader
								Object pathClassLoaderNewDexElements = combineArray(dexClassLoaderDexElements, pathClassLoaderDexElements);
								if(pathClassLoaderNewDexElements == null) {
									setNewMechanismError(context, "combineArray pathClassLoaderDexElements is null");
									useOldMechanism = true;
								}
								else {
									boolean pathClassLoaderResult = setField(pathClassLoaderPathList, pathClassLoaderPathList.getClass(), "dexElements", pathClassLoaderNewDexElements);
									if(!pathClassLoaderResult){
										setNewMechanismError(context, "set combineArray pathClassLoaderDexElements false");
										useOldMechanism = true;
									}
									else {
										// useOldMechanism ends up with the outcome of the second
										// assignment, since that one is set after this.
										useOldMechanism = false;
									}
								}
								// dexClassLoader
								Object dexClassLoaderNewDexElements = combineArray(pathClassLoaderDexElements, dexClassLoaderDexElements);
								if(dexClassLoaderNewDexElements == null) {
									setNewMechanismError(context, "combineArray dexClassLoaderDexElements is null");
									useOldMechanism = true;
								}
								else {
									boolean dexClassLoaderResult = setField(dexClassLoaderPathList, dexClassLoaderPathList.getClass(), "dexElements", dexClassLoaderNewDexElements);
									if(!dexClassLoaderResult){
										setNewMechanismError(context, "set combineArray dexClassLoaderDexElements false");
										useOldMechanism = true;
									}
									else {
										useOldMechanism = false;
									}
								}

								if(Utile.isDebug()) {
									long newDeltaTime = System.currentTimeMillis() - newBeginTime;
									Utile.LogDebug(TAG, "Load, merge dexElements completed. deltaTime: " + newDeltaTime + " milliseconds");
									Utile.LogDebug(TAG, "Load, pathClassLoaderParent: " + pathClassLoader.getParent().toString());
									Utile.LogDebug(TAG, "Load, pathClassLoader: " + pathClassLoader.toString());
									Utile.LogDebug(TAG, "Load, dexClassLoaderParent: " + dexClassLoader.getParent().toString());
									Utile.LogDebug(TAG, "Load, dexClassLoader: " + dexClassLoader.toString());
								}
							}
						}
						catch (Throwable ex) {
							setNewMechanismError(context, ex.toString());
							if(Utile.isDebug()){
								Utile.LogError(TAG, "Load, merge dexElements Throwable: " + ex.toString());
								Utile.toastMakeText(context, "Load, merge dexElements Throwable: " + ex.toString());
							}
						}
					}
					
					// old ------------------------
					if(useOldMechanism){
						// Parent injection puts the dex loader between the app loader and its
						// former parent. Parent-first delegation then resolves classes from the
						// added dex before the app's own dex.
						dexClassLoader = new DexClassLoader(outputApkFile.getAbsolutePath(), optDir.getAbsolutePath(), nativeLibraryDir, pathClassLoader.getParent());
						try {
							// The field is declared on java.lang.ClassLoader, so it is looked up
							// there rather than on the runtime class.
							Field field = ClassLoader.class.getDeclaredField("parent");
							field.setAccessible(true);
							field.set(pathClassLoader, dexClassLoader);
						} catch (Throwable ex) {
							if(Utile.isDebug()) {
								Utile.LogError(TAG, "Load, set parent Throwable: " + ex.toString());
								Utile.toastMakeText(context, "Load, set parent Throwable: " + ex.toString());
							}
						}
					}
					
					// end time
					if(Utile.isDebug()) {
						long newDeltaTime = System.currentTimeMillis() - beginTime;
						Utile.LogDebug(TAG, "Load, load dex completed. deltaTime: " + newDeltaTime + " milliseconds");
						
						Utile.LogDebug(TAG, "Load, pathClassLoaderParent: " + pathClassLoader.getParent().toString());
						Utile.LogDebug(TAG, "Load, pathClassLoader: " + pathClassLoader.toString());
						// When only the merge ran, dexClassLoader is the merge loader. Its parent
						// is the app loader.
						Utile.LogDebug(TAG, "Load, dexClassLoaderParent: " + dexClassLoader.getParent().toString());
						Utile.LogDebug(TAG, "Load, dexClassLoader: " + dexClassLoader.toString());
					}
				}
				catch (Throwable ex) {
					if(Utile.isDebug()){
						Utile.LogError(TAG, "Load, ClassLoader Throwable: " + ex.toString());
						Utile.toastMakeText(context, "Load, ClassLoader Throwable: " + ex.toString());
					}
				}
			} catch (Throwable ex) {
				if(Utile.isDebug()){
					Utile.LogError(TAG, "Load, 2, exists outputApkFile Throwable: " + ex.toString());
					Utile.toastMakeText(context, "Load, 2, exists outputApkFile Throwable: " + ex.toString());
				}
			}
		} catch (Throwable ex) {
			if(Utile.isDebug()){
				Utile.LogError(TAG, "Load, Throwable: " + ex.toString());
				Utile.toastMakeText(context, "Load, Throwable: " + ex.toString());
			}
		}
	}
	
	// ======================================================================================================================
	// new Mechanism

	/**
	 * get newMechanismError
	 */
	public static String getNewMechanismError(Context context) {
		// A null context yields the text "context == null". canUseNewMechanism handles null before
		// calling this, so this branch is not reached from there.
		if(context == null) {
			return "context == null";
		}
		else {
			return Utile.readFromFile(context, "NewMechanismError");
		}
	}
	
	// Writes a persisted error. A null context records nothing.
	private static void setNewMechanismError(Context context, String newMechanismError) {
		if(context == null) {
			return;
		}
		Utile.writeToFile(context, "NewMechanismError", newMechanismError);
	}
	
	/**
	 * can use New Mechanism
	 */
	private static boolean canUseNewMechanism(Context context) {
		if(context == null) {
			return false;
		}
		
		String newMechanismError = getNewMechanismError(context);
		if(newMechanismError == null || newMechanismError.isEmpty()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * PathList of a BaseDexClassLoader
	 */
	private static Object getPathList(ClassLoader classLoader) {
		try {
			// pathList is declared on BaseDexClassLoader, not on PathClassLoader or
			// DexClassLoader. The field must therefore be looked up on this class, not on
			// classLoader.getClass().
			Class<?> baseDexClassLoaderClass = Class.forName("dalvik.system.BaseDexClassLoader");
			return getField(classLoader, baseDexClassLoaderClass, "pathList");
		} catch (Throwable ex) {
			if(Utile.isDebug()) {
				Utile.LogError(TAG, "getPathList, Throwable: " + ex.toString());
			}
			return null;
		}
	}

	/**
	 * DexElements of a pathList
	 */
	private static Object getDexElements(Object pathList) {
		// dexElements is looked up on the runtime class of pathList. A null pathList throws here
		// and is caught by Load's merge try block.
		return getField(pathList, pathList.getClass(), "dexElements");
	}

	/**
	 * getField
	 */
	private static Object getField(Object object, Class<?> obj_class, String fieldName) {
		// Only fields declared directly on obj_class are found; inherited ones are not. Any
		// failure returns null.
		try {
			Field field = obj_class.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(object);
		} catch (Throwable ex) {
			if(Utile.isDebug()) {
				Utile.LogError(TAG, "getField, Throwable: " + ex.toString());
			}
			return null;
		}
	}

	/**
	 * setField
	 */
	private static boolean setField(Object object, Class<?> obj_class, String fieldName, Object fieldValue) {
		// Returns false on any reflection failure instead of throwing.
		try {
			Field field = obj_class.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(object, fieldValue);
			return true;
		} catch (Throwable ex) {
			if(Utile.isDebug()) {
				Utile.LogError(TAG, "setField, Throwable: " + ex.toString());
			}
			return false;
		}
	}

	/**
	 * combine Array
	 */
	private static Object combineArray(Object leftArray, Object rightArray) {
		if(leftArray == null && rightArray == null) {
			return null;
		}
		
		if(leftArray == null) {
			return rightArray;
		}
		
		if(rightArray == null) {
			return leftArray;
		}
		
		Object result = null;
		try {
			// The element type comes from the left array. A right array whose elements do not fit
			// that type makes arraycopy throw, which yields null.
			Class<?> componentType = leftArray.getClass().getComponentType();
			int leftLength = Array.getLength(leftArray);
			// For example, lengths 3 and 2 give a 5-element array: left at indices 0 to 2, right
			// at 3 to 4.
			int totalLength = leftLength + Array.getLength(rightArray);
			result = Array.newInstance(componentType, totalLength);
			System.arraycopy(leftArray, 0, result, 0, leftLength);
			System.arraycopy(rightArray, 0, result, leftLength, totalLength - leftLength);
		} catch (Throwable ex) {
			if(Utile.isDebug()) {
				Utile.LogError(TAG, "combineArray, Throwable: " + ex.toString());
			}
		}
		return result;
	}
}
