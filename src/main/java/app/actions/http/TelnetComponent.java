/*
 * Runs one command on a host over telnet and reports progress and the reply through the action's
 * status and messages. Only the remove operations do work: removeDocument hands its file id to
 * removeFile as the command, and removeFile checks for telnet settings before calling
 * connectAndRun. Every download and upload method throws MethodNotSupportedException.
 * connectAndRun connects, logs in if a login is set, sends the command and reads up to the prompt
 * with sendLine and readUntil, then disconnects once connected, even after a failure.
 */
package app.actions.http;

import android.net.Uri;

import com.alsarex.adminhands.actions.components.MethodNotSupportedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import app.documents.Action;
import app.model.service.TelnetService;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.transfer.listener.DocumentProvider;

import me.syvavik.common.logger.Logger;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetComponent extends BaseTransferComponent {

    public TelnetComponent(Action action) {
        super(action);
    }

    @Override
    public void downloadToDocument(Host host, int actionId,
                             String fileId, DocumentProvider provider, Uri documentUri) throws MethodNotSupportedException {
        throw new MethodNotSupportedException("The component doesn't support this method");
    }

    @Override
    public void downloadToFile(Host host, int actionId,
                               String fileId, String targetAddress) throws MethodNotSupportedException {
        throw new MethodNotSupportedException("The component doesn't support this method");
    }

    @Override
    public void removeDocument(Host host, int actionId,
                               String fileId, DocumentProvider provider, Uri documentUri) {
        // The file id is passed on as the command text; removeFile never reads the empty target
        // address.
        removeFile(host, actionId, fileId, "");
    }

    @Override
    public void removeFile(Host host, int actionId,
                           String command, String targetAddress) {
        // connectAndRun dereferences this entry without a null check, so a host without telnet
        // settings is stopped here with a readable message instead of a NullPointerException.
        ServiceEntry telnetService = host.findService(TelnetService.class);
        Action.Status status;
        if (telnetService == null) {
            status = Action.Status.FAILED;
            setStatus(actionId, status);
            reportError(actionId, "Connection failed: No TELNET credentials");
            return;
        }
        // An exception from resolving, connecting or logging in marks the action FAILED and
        // reports the exception's message, which may be null.
        try {
            connectAndRun(host, actionId, command);
        } catch (Exception e) {
            status = Action.Status.FAILED;
            setStatus(actionId, status);
            reportError(actionId, e.getMessage());
        }
    }

    @Override
    public void uploadFromDocument(Host host, int actionId,
                                   String fileId, DocumentProvider provider, Uri documentUri) throws MethodNotSupportedException {
        throw new MethodNotSupportedException("The component doesn't support this method");
    }

    @Override
    public void uploadFromFile(Host host, int actionId,
                               String targetAddress, String fileId) throws MethodNotSupportedException {
        throw new MethodNotSupportedException("The component doesn't support this method");
    }

    /**
     * Requires a telnet service entry on the host whose settings are a TelnetService, as
     * removeFile checks first. Status moves from CONNECTING to EXECUTING, then to SUCCEED or
     * FAILED, and each step's text goes out through reportError.
     */
    public final void connectAndRun(Host currentHost, int actionId, String command) throws IOException {
        ServiceEntry serviceEntry = currentHost.findService(TelnetService.class);
        TelnetService telnetService = (TelnetService) serviceEntry.settings;
        Action.Status status;
        int port;
        try {
            // Integer.parseInt throws NumberFormatException for null, "" or text such as "telnet",
            // so each of those falls back to port 23.
            port = Integer.parseInt(serviceEntry.port);
        } catch (NumberFormatException nfe) {
            port = 23;
        }
        status = Action.Status.CONNECTING;
        setStatus(actionId, status);
        reportError(actionId, "Connecting to " + currentHost.address + ":" + port + "...");

        TelnetClient client = new TelnetClient();

        InetAddress hostAddr = InetAddress.getByName(currentHost.address);
        // Connect and every readUntil below wait 10000 ms at most, the limit SSH commands get; a
        // read that times out returns null.
        client.setConnectTimeout(10000);
        client.connect(hostAddr, port);
        try {
            // Set after connect because it applies to the open socket; a read that waits past it
            // throws inside readUntil, which then returns null.
            client.setSoTimeout(10000);
            InputStream in = client.getInputStream();
            PrintStream out = new PrintStream(client.getOutputStream());

            reportError(actionId, "Connected!");

            final String prompt;
            // A null or empty prompt falls back to "> ".
            if (telnetService.prompt == null || telnetService.prompt.isEmpty()) {
                prompt = "> ";
            } else {
                prompt = telnetService.prompt;
            }

            reportError(actionId, "Reading until '" + prompt + "'...");


            // Log in.
            if (telnetService.login != null && !telnetService.login.trim().isEmpty()) {

                reportError(actionId, "Authorizing as " + telnetService.login + "...");

                // The prompts are matched literally and case-sensitively. readUntil returns null
                // instead of throwing, so if a prompt never matches, the login and password are
                // still sent and the exchange goes on.
                readUntil("Login: ", in);
                sendLine(telnetService.login, out);
                readUntil("Password: ", in);
                sendLine(telnetService.password, out);
                // Matching "\n" plus the prompt, e.g. "\n> ", waits for a prompt at the start of a
                // line, so a "> " inside banner text does not end the read.
                readUntil("\n" + prompt, in);

                reportError(actionId, "Authorized!");
            }

            // Send command
            status = Action.Status.EXECUTING;
            setStatus(actionId, status);
            reportError(actionId, "Executing '" + command + "'...");

            // Read response
            try {
                sendLine(command, out);
                // The reply runs from the echoed command through the closing prompt; a timeout or
                // closed stream gives null, which sets FAILED below.
                String response = readUntil("\n" + prompt, in);
                if (response != null && !response.isEmpty()) {
                    status = Action.Status.SUCCEED;
                } else {
                    status = Action.Status.FAILED;
                }
                setStatus(actionId, status);
                reportError(actionId, response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            client.disconnect();
        }
    }

    /**
     * Reads one byte at a time and casts each to a char, so a multi-byte character arrives as
     * separate chars. It builds and compares the string only when a byte equals the pattern's last
     * char, and returns everything read once it ends with the pattern. It returns null at end of
     * stream or on any exception, including the one an empty pattern raises at charAt.
     */
    public final String readUntil(String pattern, InputStream in) {
        try {
            char lastChar = pattern.charAt(pattern.length() - 1);
            StringBuffer sb = new StringBuffer();
            int read = in.read();
            while (read != -1) {
                char ch = (char) read;
                sb.append(ch);
                // Each '.' received is also written to the debug log.
                if (ch == '.') Logger.debug(ch);
                if (ch == lastChar) {
                    if (sb.toString().endsWith(pattern)) {
                        return sb.toString();
                    }
                }
                read = in.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The flush sends the line before the caller's next read blocks waiting for the reply; errors
     * are only printed.
     */
    public final void sendLine(String value, PrintStream out) {
        try {
            out.println(value);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
