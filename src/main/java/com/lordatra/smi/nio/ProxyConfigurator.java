package com.lordatra.smi.nio;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.ArrayMap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Dictionary;
import java.util.Iterator;

import org.apache.http.HttpHost;

import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.upload.Logger;
import com.lordatra.smi.util.PrefsStore;

public final class ProxyConfigurator {
    private static char[] decodeTable;
    private static long decodeKey;
    private static int seedCounter = 1;
    private static String savedProxyHost;
    private static int stateCounter;

    static {
        initDecodeTable();
        decodeString(5, '\u2730', 576).intern();
        savedProxyHost = null;
        int step = seedCounter + 117;
        stateCounter = step % 128;
        if (step % 2 == 0) {
        }
    }

    public static boolean setProxy(Context context, String host, int port) {
        boolean isApn = SessionState.getConfig().isEnabled();
        boolean applied = false;
        if (savedProxyHost == null) {
            int step = stateCounter + 117;
            seedCounter = step % 128;
            int parity = step % 2;
            if (!isApn) {
                savedProxyHost = PrefsStore.getString(decodeString(13, '\0', 104).intern(), null);
            }
        }
        try {
            System.setProperty(decodeString(14, '\u55f3', 187).intern(), host);
            System.setProperty(decodeString(14, '\u3a63', 201).intern(), String.valueOf(port));
            System.setProperty(decodeString(15, '\0', 215).intern(), host);
            System.setProperty(decodeString(15, '\0', 230).intern(), String.valueOf(port));
            decodeString(24, '\0', 552).intern();
            if (savedProxyHost != null) {
                int restoreStep = stateCounter + 57;
                seedCounter = restoreStep % 128;
                String keyString;
                if (restoreStep % 2 == 0) {
                    System.setProperty(decodeString(24, '\u701a', 11454).intern(), savedProxyHost);
                    keyString = decodeString(105, '\0', 3126).intern();
                } else {
                    System.setProperty(decodeString(18, '\u701a', 245).intern(), savedProxyHost);
                    keyString = decodeString(19, '\0', 263).intern();
                }
                System.setProperty(keyString, savedProxyHost);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Object holder = getProxyHolder(context);
                if (holder != null) {
                    HttpHost proxyHost = new HttpHost(host, port, decodeString(4, '\0', 56).intern());
                    Field proxyField = holder.getClass().getDeclaredField(decodeString(10, '\u89e3', 46).intern());
                    proxyField.setAccessible(true);
                    proxyField.set(holder, proxyHost);
                    applied = true;
                }
                int doneStep = stateCounter + 21;
                seedCounter = doneStep % 128;
                int doneParity = doneStep % 2;
                return applied;
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return applyProxyViaReceivers(context, host, port);
            }
            int legacyStep = seedCounter + 101;
            stateCounter = legacyStep % 128;
            int legacyParity = legacyStep % 2;
            return applyProxyLegacy(host, port);
        } catch (Exception e) {
            decodeString(32, '\u1662', 60).intern();
            Logger.log(Logger.Tag.TAG.name(), Logger.LogLevel.ERROR.name(), decodeString(12, '\0', 92).intern() + e, -1);
            return applied;
        }
    }

    private static boolean applyProxyViaReceivers(Context context, String host, int port) {
        int step = stateCounter + 13;
        seedCounter = step % 128;
        int parity = step % 2;
        System.setProperty(decodeString(14, '\u55f3', 187).intern(), host);
        System.setProperty(decodeString(14, '\u3a63', 201).intern(), String.valueOf(port));
        System.setProperty(decodeString(15, '\0', 215).intern(), host);
        System.setProperty(decodeString(15, '\0', 230).intern(), String.valueOf(port));
        boolean apnIsEnabled = SessionState.getConfig().isEnabled();
        if (savedProxyHost != null && !apnIsEnabled) {
            System.setProperty(decodeString(18, '\u701a', 245).intern(), savedProxyHost);
            System.setProperty(decodeString(19, '\0', 263).intern(), savedProxyHost);
        }
        try {
            Field mRValues = Class.forName(decodeString(23, '\u581a', 282).intern()).getField(decodeString(10, '\u2f00', 305).intern());
            mRValues.setAccessible(true);
            Object mResource = mRValues.get(context);
            Field receivedMapField = Class.forName(decodeString(21, '\u4883', 315).intern()).getDeclaredField(decodeString(10, '\uca00', 336).intern());
            receivedMapField.setAccessible(true);
            Iterator<?> mapIterator = ((ArrayMap<?, ?>) receivedMapField.get(mResource)).values().iterator();
            int loopStep = stateCounter + 17;
            seedCounter = loopStep % 128;
            int loopParity = loopStep % 2;
            while (mapIterator.hasNext()) {
                ArrayMap<?, ?> receivedMap = (ArrayMap<?, ?>) mapIterator.next();
                Iterator<?> receiverIterator = receivedMap.keySet().iterator();
                int mapStep = stateCounter + 95;
                seedCounter = mapStep % 128;
                if (mapStep % 2 != 0) {
                }
                while (receiverIterator.hasNext()) {
                    Object receiver = receiverIterator.next();
                    Class<?> receiverClass = receiver.getClass();
                    if (receiverClass.getName().contains(decodeString(19, '\0', 346).intern())) {
                        Method receivedMethod = receiverClass.getDeclaredMethod(decodeString(9, '\u6363', 365).intern(), Context.class, Intent.class);
                        String intentString = decodeString(34, '\0', 374).intern();
                        receivedMethod.invoke(receiver, context, new Intent(intentString));
                    }
                }
            }
            return true;
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InvocationTargetException e) {
            PrintWriter printWriter = new PrintWriter(new StringWriter());
            e.printStackTrace(printWriter);
            e.getMessage();
            return false;
        }
    }

    public static void clearProxy(Context context) {
        try {
            int step = seedCounter + 87;
            stateCounter = step % 128;
            int parity = step % 2;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Object proxyHolder = getProxyHolder(context);
                if (proxyHolder != null) {
                    Field proxyField = proxyHolder.getClass().getDeclaredField(decodeString(10, '\u89e3', 46).intern());
                    proxyField.setAccessible(true);
                    proxyField.set(proxyHolder, null);
                }
                return;
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    Dictionary systemProps = System.getProperties();
                    systemProps.remove(decodeString(14, '\u55f3', 187).intern());
                    systemProps.remove(decodeString(14, '\u3a63', 201).intern());
                    systemProps.remove(decodeString(15, '\0', 215).intern());
                    systemProps.remove(decodeString(15, '\0', 230).intern());
                    if (savedProxyHost != null) {
                        int restoreStep = stateCounter + 71;
                        seedCounter = restoreStep % 128;
                        int restoreParity = restoreStep % 2;
                        String keyString;
                        if (restoreParity == 0) {
                            System.setProperty(decodeString(66, '\u701a', 10059).intern(), savedProxyHost);
                            keyString = decodeString(108, '\0', 15585).intern();
                        } else {
                            System.setProperty(decodeString(18, '\u701a', 245).intern(), savedProxyHost);
                            keyString = decodeString(19, '\0', 263).intern();
                        }
                        System.setProperty(keyString, savedProxyHost);
                    }
                    Class<?> androidNetConfClazz = Class.forName(decodeString(26, '\0', 117).intern());
                    Class<?> proxyPropClazz = Class.forName(decodeString(27, '\uc145', 143).intern());
                    if (androidNetConfClazz == null) {
                        return;
                    }
                    if (proxyPropClazz == null) {
                        return;
                    }
                    Method setProxyPropMethod = androidNetConfClazz.getDeclaredMethod(decodeString(17, '\u3a6c', 170).intern(), int.class, Object.class);
                    if (setProxyPropMethod == null) {
                        return;
                    }
                    int invokeStep = seedCounter + 83;
                    stateCounter = invokeStep % 128;
                    int invokeParity = invokeStep % 2;
                    setProxyPropMethod.setAccessible(true);
                    setProxyPropMethod.invoke(null, 193, null);
                    int doneStep = seedCounter + 55;
                    stateCounter = doneStep % 128;
                    if (doneStep % 2 != 0) {
                    }
                } catch (Exception e) {
                    decodeString(13, '\u296b', 408).intern();
                    decodeString(68, '\ub7a0', 421).intern();
                    throw e;
                } catch (Error e) {
                    decodeString(13, '\u296b', 408).intern();
                    decodeString(63, '\ue50b', 489).intern();
                    throw e;
                }
                return;
            }
            broadcastProxyChange(context);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static boolean broadcastProxyChange(Context context) {
        Context appContext = context.getApplicationContext();
        Dictionary systemProperties = System.getProperties();
        systemProperties.remove(decodeString(14, '\u55f3', 187).intern());
        systemProperties.remove(decodeString(14, '\u3a63', 201).intern());
        systemProperties.remove(decodeString(15, '\0', 215).intern());
        systemProperties.remove(decodeString(15, '\0', 230).intern());
        if (savedProxyHost != null) {
            int step = stateCounter + 73;
            seedCounter = step % 128;
            int parity = step % 2;
            System.setProperty(decodeString(18, '\u701a', 245).intern(), savedProxyHost);
            System.setProperty(decodeString(19, '\0', 263).intern(), savedProxyHost);
        }
        try {
            Field mRValues = Class.forName(decodeString(23, '\u581a', 282).intern()).getField(decodeString(10, '\u2f00', 305).intern());
            mRValues.setAccessible(true);
            Object mResource = mRValues.get(appContext);
            Field receivedMapField = Class.forName(decodeString(21, '\u4883', 315).intern()).getDeclaredField(decodeString(10, '\uca00', 336).intern());
            receivedMapField.setAccessible(true);
            Iterator<?> mapIterator = ((ArrayMap<?, ?>) receivedMapField.get(mResource)).values().iterator();
            while (true) {
                if (!mapIterator.hasNext()) {
                    return true;
                }
                for (Object receiver : ((ArrayMap<?, ?>) mapIterator.next()).keySet()) {
                    Class<?> receiverClass = receiver.getClass();
                    if (receiverClass.getName().contains(decodeString(19, '\0', 346).intern())) {
                        receiverClass.getDeclaredMethod(decodeString(9, '\u6363', 365).intern(), Context.class, Intent.class)
                                .invoke(receiver, appContext, new Intent(decodeString(34, '\0', 374).intern()));
                    }
                }
                int loopStep = seedCounter + 55;
                stateCounter = loopStep % 128;
                int loopParity = loopStep % 2;
            }
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InvocationTargetException e) {
            PrintWriter printWriter = new PrintWriter(new StringWriter());
            e.printStackTrace(printWriter);
            e.getMessage();
            return false;
        }
    }

    private static boolean applyProxyLegacy(String host, int port) {
        try {
            Class<?> androidNetConfClazz = Class.forName(decodeString(26, '\0', 117).intern());
            Class<?> proxyPropClazz = Class.forName(decodeString(27, '\uc145', 143).intern());
            if (androidNetConfClazz != null) {
                int step = stateCounter + 17;
                seedCounter = step % 128;
                if (step % 2 != 0) {
                    if (proxyPropClazz == null) {
                        return false;
                    }
                } else {
                    ((ProxyConfigurator) null).superHashCode();
                    if (proxyPropClazz == null) {
                        return false;
                    }
                }
                Method setProxyPropMethod = androidNetConfClazz.getDeclaredMethod(decodeString(17, '\u3a6c', 170).intern(), int.class, Object.class);
                Constructor<?> prxConst = proxyPropClazz.getConstructor(String.class, int.class, String.class);
                setProxyPropMethod.setAccessible(true);
                prxConst.setAccessible(true);
                Object proxyProperties = prxConst.newInstance(host, port, null);
                setProxyPropMethod.invoke(null, 193, proxyProperties);
                int doneStep = stateCounter + 17;
                seedCounter = doneStep % 128;
                if (doneStep % 2 != 0) {
                }
                return true;
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static Object getProxyHolder(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Class<?> networkClazz = Class.forName(decodeString(22, '\u6ba0', 0).intern());
        if (networkClazz != null) {
            int step = seedCounter + 111;
            stateCounter = step % 128;
            String proxyMethodString;
            Object[] proxyArguments;
            Class<?>[] proxyArgumentsClass;
            if (step % 2 == 0) {
                proxyMethodString = decodeString(11, '\u9e2a', 22).intern();
                proxyArguments = new Object[]{context};
                proxyArgumentsClass = new Class[]{Context.class};
            } else {
                proxyMethodString = decodeString(14, '\u9e2a', 27).intern();
                proxyArguments = new Object[1];
                proxyArguments[1] = context;
                proxyArgumentsClass = new Class[0];
                proxyArgumentsClass[1] = Context.class;
            }
            Class<?> targetClass;
            if (networkClazz instanceof Class) {
                targetClass = (Class<?>) networkClazz;
                int nextStep = stateCounter + 83;
                seedCounter = nextStep % 128;
                int nextParity = nextStep % 2;
            } else {
                targetClass = networkClazz.getClass();
            }
            Object activeResource = targetClass.getMethod(proxyMethodString, proxyArgumentsClass).invoke(networkClazz, proxyArguments);
            if (activeResource != null) {
                Field proxyField = activeResource.getClass().getDeclaredField(decodeString(13, '\0', 33).intern());
                proxyField.setAccessible(true);
                return proxyField.get(activeResource);
            }
        }
        return null;
    }

    static void initDecodeTable() {
        try {
            decodeKey = 782275364031009909L;
            char[] charArr = new char[581];
            ByteBuffer.wrap(new byte[1162]).asCharBuffer().get(charArr, 0, charArr.length);
            decodeTable = charArr;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Decodes a string from the packed character table.
    private static String decodeString(int length, char mask, int offset) {
        int step = seedCounter + 125;
        stateCounter = step % 128;
        if (step % 2 == 0) {
        }
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            int charStep = seedCounter + 65;
            stateCounter = charStep % 128;
            int charParity = charStep % 2;
            chars[index] = (char) (int) (decodeTable[offset + index] ^ index * decodeKey ^ mask);
        }
        return new String(chars);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
