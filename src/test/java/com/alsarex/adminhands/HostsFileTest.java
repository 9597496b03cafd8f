package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.*;
import static org.junit.Assert.*;

import app.common.HostsRepository;
import app.model.service.FtpService;
import app.model.service.TelnetService;
import app.model2.GroupList;
import app.model2.Host;
import app.model2.HostGroup;
import app.model2.ServiceEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;


@RunWith(RobolectricTestRunner.class)
public class HostsFileTest {
    private final Object[] result = new Object[1];

    private final HostsRepository.HostsListener listener = new HostsRepository.HostsListener() {
        @Override
        public void onSuccess(GroupList model) {
            result[0] = model;
        }

        @Override
        public void onFailure(Exception e) {
            result[0] = e;
        }
    };

    @After
    public void endProcess() {
        AppRun.endProcess();
    }

    private static ServiceEntry service(String name, app.model.service.ServiceSettings settings) {
        ServiceEntry entry = new ServiceEntry();
        entry.selectedServiceName = name;
        entry.port = "23";
        entry.settings = settings;
        return entry;
    }

    @Test
    public void savedHostsAreReadBackAndNeedTheirPassword() throws Exception {
        start();
        HostsRepository.INSTANCE.storePassword(context(), "secret");
        TelnetService telnet = new TelnetService();
        telnet.login = "root";
        telnet.password = "pw";
        telnet.prompt = "$";
        FtpService ftp = new FtpService();
        ftp.passiveMode = true;
        ftp.defaultPath = "/srv";
        Host host = new Host();
        host.id = HostsRepository.nextId();
        host.hostName = "db";
        host.address = "127.0.0.1";
        host.local = true;
        host.services = new ArrayList<>(java.util.Arrays.asList(service("Telnet", telnet), service("FTP", ftp)));
        HostGroup group = new HostGroup();
        group.name = "Work";
        group.expanded = true;
        group.setHosts(Collections.singletonList(host));
        long lastId = HostsRepository.INSTANCE.getIdCounter().get();

        HostsRepository.INSTANCE.saveHosts(context(), new GroupList(Collections.singletonList(group)), listener);
        assertTrue(await(() -> result[0] != null));
        result[0] = null;
        HostsRepository.INSTANCE.getIdCounter().set(0);
        HostsRepository.INSTANCE.loadHosts(context(), listener);
        assertTrue(await(() -> result[0] != null));

        HostGroup read = ((GroupList) result[0]).groups.get(0);
        Host back = read.hosts.get(0);
        assertEquals("Work", read.name);
        assertTrue(read.expanded);
        assertEquals(lastId, HostsRepository.INSTANCE.getIdCounter().get());
        assertEquals(host.id, back.id);
        assertEquals("127.0.0.1", back.address);
        assertTrue(back.local);
        TelnetService telnetBack = (TelnetService) back.services.get(0).settings;
        assertEquals("root", telnetBack.login);
        assertEquals("pw", telnetBack.password);
        assertEquals("$", telnetBack.prompt);
        FtpService ftpBack = (FtpService) back.services.get(1).settings;
        assertTrue(ftpBack.passiveMode);
        assertEquals("/srv", ftpBack.defaultPath);
        assertNull(ftpBack.login);

        result[0] = null;
        HostsRepository.INSTANCE.loadModelFrom(context(), context().getFilesDir() + "/hosts.xml", "other", listener);
        assertTrue(await(() -> result[0] != null));
        // The file has no MAC: one wrong key in 256 ends in valid padding and fails later instead.
        assertTrue(result[0] instanceof Exception);
    }
}
