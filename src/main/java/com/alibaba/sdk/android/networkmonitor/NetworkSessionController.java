/*
 * The network monitor's session: the SDK's SessionController under the name NetworkMonitor gives
 * it (".network.monitor"), holding the recorded request events until a trigger closes it.
 */
package com.alibaba.sdk.android.networkmonitor;

import android.app.Application;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.session.SessionController;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.concurrent.ExecutorService;

public class NetworkSessionController extends SessionController {
    public NetworkSessionController(Application application, ApmOptions options, ApmSession session,
                                    StartupTime startupTime, String name, Logger logger,
                                    Reporter reporter, SettingProvider settingProvider,
                                    ExecutorService executor) {
        super(application, options, session, startupTime, name, logger, reporter, settingProvider,
                executor);
    }
}
