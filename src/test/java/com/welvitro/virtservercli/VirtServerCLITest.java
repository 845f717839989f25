/*
 * End-to-end tests that call VirtServerCLI.run against a RecordingServer and then check the
 * recorded request or the failure message. Each test gets a fresh server and redirects System.out
 * into a buffer, so printed output can be compared. Most calls go through withServer, which adds
 * the server address and admin:secret credentials. Failures are read from the
 * UniversalExitException that run throws. The table tests also check that rejected arguments never
 * reach the server.
 */
package com.welvitro.virtservercli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvitro.virtservercli.exceptions.UniversalExitException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class VirtServerCLITest {

    /**
     * A 400 answer with a JSON message, used to stop license activation once its request has been
     * recorded; the CLI then reports "refused".
     */
    private static final String REFUSAL = "{\"message\":\"refused\"}";

    /**
     * Captures everything the CLI prints during one test; it is restored to the real System.out
     * afterwards.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final PrintStream standardOutput = System.out;
    private RecordingServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = new RecordingServer();
        // Autoflush is on, so each println is in the buffer before output.toString() reads it.
        System.setOut(new PrintStream(output, true));
    }

    @AfterEach
    void stopServer() {
        // Restored before the server stops, so later tests and the runner print to the console
        // again.
        System.setOut(standardOutput);
        server.close();
    }

    /** Runs the CLI against the test server as admin:secret and returns what it printed. */
    private String run(String... args) throws UniversalExitException {
        // Returns the whole buffer, so a test sees all output printed during that test.
        VirtServerCLI.run(withServer(args));
        return output.toString();
    }

    private String failure(String... args) {
        // Passes only when run throws, and returns the message the user would see.
        return assertThrows(UniversalExitException.class, () -> VirtServerCLI.run(withServer(args))).getMessage();
    }

    private String[] withServer(String... args) {
        // Server and credentials come first, so every test's own arguments follow them.
        return Stream.concat(Stream.of("-s", server.address(), "-u", "admin", "-pw", "secret"), Stream.of(args))
                .toArray(String[]::new);
    }

    @Test
    void addUserPostsLoginAndPasswordWithCredentials() throws Exception {
        run("-adduser", "-nu", "bob", "-npw", "pw");
        // The recorded URI includes any query string, so method and full target are checked
        // together.
        assertEquals("POST /users/add", server.method + " " + server.uri);
        // Gson writes the fields in declaration order, so the exact JSON string can be compared.
        assertEquals("{\"login\":\"bob\",\"password\":\"pw\"}", server.body);
        // Checks the Authorization header against a fixed Basic value, and also checks the Client
        // header sent with the call.
        assertEquals("Basic YWRtaW46c2VjcmV0", server.headers.getFirst("Authorization"));
        assertEquals("CLI", server.headers.getFirst("Client"));
    }

    @Test
    void deleteUserSendsLoginAsQueryParameter() throws Exception {
        run("-deleteuser", "-du", "bob smith");
        // URLEncoder turns the space into "+", and the login travels in the query rather than in a
        // body.
        assertEquals("POST /users/delete?login=bob+smith", server.method + " " + server.uri);
    }

    @Test
    void editUserSendsOnlyTheGivenFields() throws Exception {
        run("-edituser", "-eu", "bob", "-er", "admin");
        assertEquals("POST /users/edit", server.method + " " + server.uri);
        // The password was not given, so it stays null and Gson leaves it out; the role "admin"
        // becomes admin true.
        assertEquals("{\"login\":\"bob\",\"admin\":true}", server.body);
    }

    @Test
    void enumerateUsersPrintsLoginAndAdminOnly() throws Exception {
        // The extra email field has no counterpart in UserInformationResponse, so it must vanish
        // from the output.
        server.answer(200, "[{\"login\":\"bob\",\"admin\":true,\"email\":\"b@x\"}]");
        String printed = run("-enumerateusers");
        assertEquals("GET /users/userslist", server.method + " " + server.uri);
        // The list is printed pretty, with two-space indentation, and only login and admin remain.
        assertEquals(String.format("[%n  {%n    \"login\": \"bob\",%n    \"admin\": true%n  }%n]%n"), printed);
    }

    @Test
    void activateSlmLicenseSendsServerAndAccessKey() {
        // The error answer ends the command after the request is recorded, so the body can still
        // be checked.
        server.answer(400, REFUSAL);
        assertEquals("refused", failure("-activatelicense", "-licenseissuer", "SLM",
                "-licenseserver", "slm.example:443", "-licenseaccesskey", "KEY"));
        assertEquals("POST /license", server.method + " " + server.uri);
        assertEquals("{\"issuer\":\"SLM\",\"server\":\"slm.example:443\",\"accessKey\":\"KEY\"}", server.body);
    }

    @Test
    void activateGuessesFloatingLicenseFromServerAlone() {
        server.answer(400, REFUSAL);
        assertEquals("refused", failure("-activatelicense", "-licenseserver", "lic.example:1099"));
        // With no issuer given, a lone server is taken as a floating license: "lic.example:1099"
        // splits into host "lic.example" and port 1099, with issuer JPROD.
        assertEquals("{\"host\":\"lic.example\",\"port\":1099,\"issuer\":\"JPROD\"}", server.body);
    }

    @Test
    void activateGuessesFixedLicenseFromKeyFile(@TempDir Path directory) throws Exception {
        // The ".key" extension is what makes the license file count as a fixed-license key file
        // here.
        Path keyFile = Files.writeString(directory.resolve("my.key"), "KEYDATA");
        server.answer(400, REFUSAL);
        assertEquals("Could not activate license: refused", failure("-activatelicense", "-licensefile", keyFile.toString(),
                "-email", "ann@example.com", "-firstname", "Ann", "-lastname", "Lee"));
        // Activation from a key file is sent as a multipart form, not as plain JSON.
        assertTrue(server.headers.getFirst("Content-Type").startsWith("multipart/form-data"));
        assertTrue(server.body.contains("name=\"activationInfo\""));
        assertTrue(server.body.contains("\"firstName\":\"Ann\""));
        assertTrue(server.body.contains("\"lastName\":\"Lee\""));
        assertTrue(server.body.contains("\"email\":\"ann@example.com\""));
        // The file part keeps the file name, and its content follows in the body.
        assertTrue(server.body.contains("name=\"file\"; filename=\"my.key\""));
        assertTrue(server.body.contains("KEYDATA"));
    }

    @Test
    void deactivateLicenseSendsDelete() throws Exception {
        // Deactivation sends no body, and the CLI uses the DELETE method.
        run("-deactivatelicense");
        assertEquals("DELETE /license", server.method + " " + server.uri);
    }

    @Test
    void helpPrintsUsageWithoutRequest() throws Exception {
        String printed = run("-h");
        assertTrue(printed.startsWith("usage: "));
        assertTrue(printed.contains("-adduser"));
        // Help returns before any client is built, so the server sees no request.
        assertEquals(0, server.requests);
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "-adduser -nu bob | Not all the flags needed to add a new user are present.",
            "-deleteuser | Not all the flags needed to delete the user are present.",
            "-edituser -eu bob | Not all the flags needed to edit the user are present.",
            "-edituser -eu bob -er root | The user role argument value is invalid.",
            "-activatelicense -licenseserver h:1 -licensefile f.key | only one of --licenseserver, --licensefile",
            "-activatelicense -licensefile f.key -licenseaccesskey K | not allowed to also specify --licenseaccesskey",
            "-activatelicense | one of --licenseaccesskey, --licenseserver or --licensefile must be specified",
            "-activatelicense -licenseissuer slm -licenseaccesskey K | Value slm unknown for option --licenseissuer.",
            "-activatelicense -licenseissuer JPROD -licenseserver lic.example | Provided license server 'lic.example' is not on form host:port",
            "-activatelicense -licensefile f.txt -email e -firstname f -lastname l | Unknown type of license file 'f.txt'.",
            "-activatelicense -licensefile f.key -email e | require at least e-mail, firstname and lastname",
    })
    void rejectedArgumentsSendNoRequest(String args, String expectedMessage) {
        // Arguments are split on single spaces, so no value in the table may itself contain a
        // space.
        String message = failure(args.split(" "));
        // Matched with contains because several expected texts are only part of the full message;
        // the message is shown on failure.
        assertTrue(message.contains(expectedMessage), message);
        // Every case is rejected before any request is built.
        assertEquals(0, server.requests);
    }

    @Test
    void enumerateUsersWithoutServerSendsNoRequest() {
        // Called without withServer, so no -s is given, and the command refuses before building a
        // request.
        UniversalExitException exception = assertThrows(UniversalExitException.class,
                () -> VirtServerCLI.run(new String[] {"-enumerateusers"}));
        assertEquals("Not all the flags needed to enumerate users are present. The needed flag is -s", exception.getMessage());
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "401 | {\"message\":\"who?\"} | Incorrect username/password combination.",
            "403 | {\"message\":\"no\"} | The user does not have permission to perform this operation.",
            "409 | {\"message\":\"User 'bob' already exists.\"} | User 'bob' already exists.",
            "500 | Internal <b>error</b> | Internal <b>error</b>",
    })
    void errorAnswersArePrintedForTheUser(int status, String answer, String expectedMessage) {
        // 401 and 403 get fixed texts, 409 shows the message field of the JSON body, and a 500
        // with a non-JSON body is shown unchanged.
        server.answer(status, answer);
        assertEquals(expectedMessage, failure("-adduser", "-nu", "bob", "-npw", "pw"));
    }

    @Test
    void transportFailuresArePrintedForTheUser() throws Exception {
        // 2500 ms is well past the 1-second timeout set by "-t 1", so the read times out first.
        server.delayMillis = 2500;
        assertTrue(failure("-t", "1", "-enumerateusers").startsWith("Request to VirtServer timed out."));

        int closedPort;
        // The socket is closed at once, so the port it held is free and a connection to it is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        UniversalExitException exception = assertThrows(UniversalExitException.class, () -> VirtServerCLI.run(
                new String[] {"-s", "127.0.0.1:" + closedPort, "-enumerateusers"}));
        assertTrue(exception.getMessage().startsWith("Failed to connect to"), exception.getMessage());
    }
}
