/*
 * Entry point of the CLI. It parses the arguments, answers help or version on their own, and picks
 * one command from a fixed list. It then builds a single ApiClient from the server, credential and
 * timeout options and hands it to that command inside a VirtServerApi. Failures are carried out of
 * run as UniversalExitException, which main turns into a printed error, an optional usage text and
 * the exit code.
 */
package com.welvitro.virtservercli;

import com.welvitro.virtservercli.client.ApiClient;
import com.welvitro.virtservercli.client.ApiException;
import com.welvitro.virtservercli.client.api.VirtServerApi;
import com.welvitro.virtservercli.commands.ActivateLicenseCommand;
import com.welvitro.virtservercli.commands.AddUserCommand;
import com.welvitro.virtservercli.commands.ApiExceptionHandler;
import com.welvitro.virtservercli.commands.CliCommand;
import com.welvitro.virtservercli.commands.DeactivateLicenseCommand;
import com.welvitro.virtservercli.commands.DeleteUserCommand;
import com.welvitro.virtservercli.commands.EditUserCommand;
import com.welvitro.virtservercli.commands.EnumerateUsersCommand;
import com.welvitro.virtservercli.common.tools.CommonUtils;
import com.welvitro.virtservercli.exceptions.UniversalExitException;
import com.welvitro.virtservercli.options.VirtServerCLIOptions;
import com.welvitro.virtservercli.tools.CommonTools;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.squareup.okhttp.Credentials;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.ParseException;

/**
 * The start: parses the options and runs the command whose name is among them.
 */
public class VirtServerCLI {

    /**
     * Used when no timeout option is given. It is read as whole seconds and applied to both the
     * connect and the read timeout.
     */
    private static final String DEFAULT_TIMEOUT_SECONDS = "10";

    /**
     * Searched in this order, so when several command options are given the first one listed wins;
     * for example, "-deleteuser -adduser" runs AddUserCommand.
     */
    private static final List<CliCommand> COMMANDS = List.of(new AddUserCommand(), new DeleteUserCommand(),
            new EditUserCommand(), new EnumerateUsersCommand(), new ActivateLicenseCommand(),
            new DeactivateLicenseCommand());

    public static void main(String[] args) {
        try {
            run(args);
        } catch (UniversalExitException exception) {
            CommonUtils.printError(exception.getMessage());
            // Parse errors and a missing command set the hint flag, so the usage text follows the
            // message; exitWithErrorMessage passes false, so command errors print only their
            // message.
            if (exception.isPrintCommandErrorHint()) {
                printUsage();
            }
            System.exit(exception.getCode());
        }
        // Reached whenever run returns without throwing, including after help or version.
        System.exit(0);
    }

    public static void run(String[] args) throws UniversalExitException {
        CommandLine commandLine;
        try {
            commandLine = new DefaultParser().parse(VirtServerCLIOptions.initOptions(), args);
        } catch (ParseException exception) {
            // Exit code 1 with the hint set, so an unknown option prints the parser's message
            // followed by the help text.
            throw new UniversalExitException(1, exception.getMessage(), true);
        }
        // Help is checked before version and before any command, so "-h -v -adduser" prints only
        // the usage and sends no request.
        if (commandLine.hasOption(VirtServerCLIOptions.HELP)) {
            printUsage();
            return;
        }
        if (commandLine.hasOption(VirtServerCLIOptions.VERSION)) {
            // Read from the jar manifest; if no version is recorded there, this prints null.
            CommonTools.printMessage(VirtServerCLI.class.getPackage().getImplementationVersion());
            return;
        }
        CliCommand command = COMMANDS.stream().filter(cliCommand -> commandLine.hasOption(cliCommand.getName()))
                .findFirst().orElseThrow(() -> new UniversalExitException(1, "No command given.", true));

        ApiClient apiClient = new ApiClient();
        if (commandLine.hasOption(VirtServerCLIOptions.VIRT_SERVER)) {
            // Only host:port comes from the option and the scheme is always http; without the
            // option the client keeps its own default base path.
            apiClient.setBasePath("http://" + commandLine.getOptionValue(VirtServerCLIOptions.VIRT_SERVER));
        }
        // Both options are needed; with only one of them, no Authorization header is set.
        if (commandLine.hasOption(VirtServerCLIOptions.USERNAME) && commandLine.hasOption(VirtServerCLIOptions.PASSWORD)) {
            apiClient.addDefaultHeader("Authorization", Credentials.basic(
                    commandLine.getOptionValue(VirtServerCLIOptions.USERNAME),
                    commandLine.getOptionValue(VirtServerCLIOptions.PASSWORD)));
        }
        // For example, "-t 1" gives 1-second connect and read timeouts on the one shared
        // OkHttpClient; in OkHttp a value of 0 means no timeout.
        int timeout = Integer.parseInt(commandLine.getOptionValue(VirtServerCLIOptions.TIMEOUT, DEFAULT_TIMEOUT_SECONDS));
        apiClient.getHttpClient().setConnectTimeout(timeout, TimeUnit.SECONDS);
        apiClient.getHttpClient().setReadTimeout(timeout, TimeUnit.SECONDS);

        try {
            command.execute(commandLine, new VirtServerApi(apiClient));
        } catch (ApiException exception) {
            // In the tests, HTTP errors and transport failures leave run as
            // UniversalExitException, with messages such as the fixed text for a 401.
            new ApiExceptionHandler().handleApiException(exception);
        }
    }

    private static void printUsage() {
        // Shared by main and the help option, so both print the same option list under the same
        // launch line.
        new HelpFormatter().printHelp("java -jar virtserver-cli.jar", VirtServerCLIOptions.initOptions());
    }
}
