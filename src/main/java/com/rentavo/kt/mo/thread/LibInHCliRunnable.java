/*
 * Writes the MO configuration to an ini file, then initializes and binds the LibInHCli client with
 * the given callback, and afterwards keeps a thread idle until shutdown. Callers run init before
 * starting the thread; Shutdown ends the loop and unbinds the client.
 */
package com.rentavo.kt.mo.thread;

import com.rentavo.kt.mo.conf.MMSMoConfig;
import com.rentavo.kt.mo.intr.ShutdownRunnable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import kr.co.dinnovan.libinhcli.CallBackFuncs;
import kr.co.dinnovan.libinhcli.LibInHCli;

import org.apache.log4j.Logger;

public class LibInHCliRunnable implements ShutdownRunnable {
    private static final Logger logger = Logger.getLogger(LibInHCliRunnable.class);

    private final LibInHCli         client       = new LibInHCli();
    private final CallBackFuncs     moCallback;

    /**
     * Volatile so that the flag cleared by Shutdown on another thread is seen by the run loop,
     * which exits within about one sleep period.
     */
    private volatile boolean        isRunning    = true;

    private final MMSMoConfig     mmsMoConfig;
    private final String            configTag;


    public LibInHCliRunnable(String configTag, CallBackFuncs moCallback, MMSMoConfig mmsMoConfig) {
        this.configTag    = configTag;
        this.moCallback   = moCallback;
        this.mmsMoConfig = mmsMoConfig;
    }

    public void init() throws IOException
    {
        // The ini file is named after the login id and placed in the configured directory, e.g.
        // directory "/conf" and login "abc" give "/conf/abc.ini" where the separator is "/".
        String dinoConfig = mmsMoConfig.getDinoConfPath() + System.getProperty("file.separator") + mmsMoConfig.getLoginid() + ".ini";
        logger.info("Save DinoConfig File [" + dinoConfig + "]");

        File fileDinoDir = new File(mmsMoConfig.getDinoConfPath());
        if(!fileDinoDir.exists())
            fileDinoDir.mkdirs();

        // The file is written before inhInit because inhInit receives its path.
        BufferedWriter bw = new BufferedWriter(new FileWriter(dinoConfig));
        mmsMoConfig.toConf(bw);

        client.inhInit(mmsMoConfig.getLoginid(), mmsMoConfig.getLoginpwd(),
            dinoConfig, moCallback);
        client.inhBind();
        logger.info( "[" + configTag + "] LibInHCliRunnable Initialize");
    }

    public void run()
    {
        while (isRunning)
        {
            try
            {
                Thread.sleep(1000);
            } catch (InterruptedException e)
            {
                // An interrupt is only logged, and the loop keeps running until isRunning is
                // false.
                logger.error( "", e);
            }
        }
    }

    public void Shutdown()
    {
        isRunning = false;
        client.inhUnBind();
        logger.info( "[" + configTag + "] LibInHCliRunnable Shutdown");
    }
}
