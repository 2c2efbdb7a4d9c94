/*
 * Boots one MMS MO client. The constructor loads configuration for a tag and picks a callback,
 * either the default MoCallback or a handler class named in configuration. It wraps both in a
 * LibInHCliRunnable and initialises it, and startClient runs that runnable on its own named
 * thread. The same instance is a shutdown hook that asks the runnable to shut down.
 */
package com.rentavo.kt.mo.process;

import com.rentavo.kt.mo.conf.MMSMoConfig;
import com.rentavo.kt.mo.thread.LibInHCliRunnable;
import com.rentavo.kt.mo.thread.MoCallback;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.kt.util.Log4jConf;
import com.rentavo.m1.util.LoggerOutputStream;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import kr.co.dinnovan.libinhcli.CallBackFuncs;

import org.apache.log4j.Logger;

public class MOMMSClientHome extends Thread {

    private static final Logger logger = Logger.getLogger(
            MOMMSClientHome.class
    );

    private final LibInHCliRunnable clientRunnable;
    private Thread clientThread;
    private final String configTag;
    private MMSMoConfig moConfig;
    private CallBackFuncs moCallback;

    private Class cl = null;

    public MOMMSClientHome(String configTag) {

        // Registered before anything else is built, so the hook can run while clientRunnable is
        // still null; run guards for that.
        Runtime.getRuntime().addShutdownHook(this);
        logger.info("[" + configTag + "] Appending Shutdown Hook");
        this.configTag = configTag;
        KTProperties props = new KTProperties(MOMMSClientHome.class.getName(),
                configTag);
        // The handler class name comes from the config property first, then the m1.kt.mo.handler
        // system property; a blank name means the default callback.
        String handler = props.getProperty(
                "handler", System.getProperty("m1.kt.mo.handler", "")
        );

        logger.info("[" + configTag + "] Config Loading");
        // moConfig is built in both branches, but only MoCallback receives it; a configured
        // handler gets the raw props instead.
        moConfig = new MMSMoConfig(props);
        if (handler.trim().equals("")) {
            moCallback = new MoCallback(this.configTag, moConfig);
        } else {
            // Instantiate the configured handler through its (String, KTProperties) constructor
            try {
                cl = Class.forName(handler);
                if (cl == null) {
                    throw new ClassNotFoundException();
                }
                Constructor[] crts = cl.getConstructors();
                System.out.println(
                        handler + " constructor size is " + crts.length
                );
                for (int c = 0; c < crts.length; c++) {
                    Constructor crt = crts[c];
                    // Only a public constructor taking exactly (String, KTProperties) is used; a
                    // class without one leaves moCallback null and ends in the exception below. A
                    // class that is not a CallBackFuncs fails the cast with a ClassCastException
                    // that none of these catches handles.
                    if (crt.getParameterTypes().length == 2 &&
                            crt.getParameterTypes()[0].getName().equals(
                                    "java.lang.String") &&
                            crt.getParameterTypes()[1].getName().equals(
                                    "com.rentavo.kt.util.KTProperties")) {
                        Object[] paras = { this.configTag, props };
                        moCallback = (CallBackFuncs) crt.newInstance(paras);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Without a callback the client would start but receive nothing: the start stops here.
            if (moCallback == null) {
                throw new IllegalStateException("handler " + handler + " could not be made");
            }
        }

        clientRunnable = new LibInHCliRunnable(
                this.configTag, moCallback, moConfig
        );

        try {
            clientRunnable.init();
        } catch (IOException e) {
            logger.error("", e);
            logger.error("LibInHCliRunnable initialize failed.");
            // Exiting runs the registered hooks, this one included; clientRunnable is already
            // assigned, so Shutdown is called on the runnable whose init failed.
            System.exit(-1);
        }

    }

    public void run() {
        if (clientRunnable != null) {
            clientRunnable.Shutdown();
        }

        logger.fatal("SHUTDOWN BY SYSTEM SIGNAL");
    }

    public void startClient() {
        // Must follow construction, which already ran init; each call starts a new thread over the
        // same runnable.
        clientThread = new Thread(clientRunnable);
        clientThread.setName("MO ClientRunnable [" + configTag + "]");
        clientThread.start();
        logger.info("[" + configTag + "] LibInHClient Started");
    }

    public static void main(String[] args) {
        String configTag = (args.length > 0) ? args[0] : "noname";
        Log4jConf.config(configTag);

        System.out.println("STARTING... " + configTag + "  >>>>>");
        // Redirected before construction, so printStackTrace output from handler loading goes to
        // the STDERR logger stream.
        System.setErr(new PrintStream(new LoggerOutputStream("STDERR")));
        System.setOut(new PrintStream(new LoggerOutputStream("STDOUT")));

        MOMMSClientHome clientHome = new MOMMSClientHome(configTag);
        clientHome.startClient();
    }
}
