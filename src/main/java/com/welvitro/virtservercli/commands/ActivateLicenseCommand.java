/*
 * Turns the activatelicense command line into a license activation request against the VirtServer
 * /license endpoint. execute picks the path from --licenseissuer (SLM or JPROD). Without that
 * option, it infers the path from which of --licenseserver, --licensefile and --licenseaccesskey
 * are present. SLM and floating JProd activations send a JSON model through the shared
 * executeRequest. Fixed JProd activation builds its own multipart POST holding the activation
 * details as JSON plus the license file, and checks the HTTP status itself instead of going
 * through ApiExceptionHandler. Input errors are reported through CommonTools.exitWithErrorMessage.
 */
package com.welvitro.virtservercli.commands;

import com.welvitro.virtservercli.client.ApiClient;
import com.welvitro.virtservercli.client.ApiException;
import com.welvitro.virtservercli.client.ApiResponse;
import com.welvitro.virtservercli.client.api.VirtServerApi;
import com.welvitro.virtservercli.client.model.FloatingLicenseServerInfo;
import com.welvitro.virtservercli.client.model.SlmActivationInfo;
import com.welvitro.virtservercli.tools.CommonTools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.lang.StringUtils;

public class ActivateLicenseCommand extends BaseCliCommand {

    private static final String APPLICATION_JSON = "application/json";
    private static final String APPLICATION_ZIP = "application/zip";
    private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
    /**
     * SLM, floating and fixed activation all post to this one path and differ only in the request
     * body they send.
     */
    private static final String LICENSE_ENDPOINT_PATH = "/license";

    // Pattern licenseserver; split on last occurrence of ":" and then validate that right part is number
    private static final Pattern floatingLicensePattern = Pattern.compile("(.*):(\\d+)");

    @Override
    public String getName() {
        return "activatelicense";
    }

    @Override
    public void execute(CommandLine commandLine, VirtServerApi virtServerApi) throws ApiException {
        // Issuer values are compared case-sensitively, so --licenseissuer slm falls through to the
        // unknown-value error below.
        if (commandLine.hasOption("licenseissuer")) {
            if ("SLM".equals(commandLine.getOptionValue("licenseissuer"))) {
                activateSlmLicense(commandLine, virtServerApi);
            } else if ("JPROD".equals(commandLine.getOptionValue("licenseissuer"))) {
                activateJProdLicense(commandLine, virtServerApi);
            } else {
                CommonTools.exitWithErrorMessage(String.format("Value %s unknown for option --licenseissuer. --licenseissuer may only be SLM or JPROD.",
                        commandLine.getOptionValue("licenseissuer")));
            }
        } else {
            // Without an explicit issuer the kind of license is chosen from the other options
            // alone.
            guessLicenseType(commandLine, virtServerApi);
        }
    }

    /**
     * Used to activate JProd licenses.
     * <p>
     * If the user has specified --licenseserver then it's a floating/shared license.
     * If the user has specified --licensefile then it's a fixed/node locked license.
     */
    private void activateJProdLicense(CommandLine commandLine, VirtServerApi virtServerApi) throws ApiException {
        // Giving both options is rejected first; --licenseaccesskey is not consulted on the JProd
        // path at all.
        if (commandLine.hasOption("licenseserver") && commandLine.hasOption("licensefile")) {
            CommonTools.exitWithErrorMessage("In combination with --activatelicense only one of --licenseserver or --licensefile can be specified.");
        } else if (commandLine.hasOption("licenseserver")) {
            activateFloatingLicense(virtServerApi, commandLine);
        } else if (commandLine.hasOption("licensefile")) {
            activateFixedLicense(virtServerApi, commandLine);
        } else {
            CommonTools.exitWithErrorMessage("In combination with --activatelicense exactly one of --licenseserver or --licensefile must be specified");
        }
    }

    private void activateSlmLicense(CommandLine commandLine, VirtServerApi virtServerApi) throws ApiException {
        // Only one of the two is needed; the absent one comes back as null from getOptionValue and
        // is set on the model as null.
        if (!commandLine.hasOption("licenseserver") && !commandLine.hasOption("licenseaccesskey")) {
            CommonTools.exitWithErrorMessage("When activating an SLM license at least one of --licenseserver "
                    + "or --licenseaccesskey must be specified.");
        }

        SlmActivationInfo slmActivationInfo = new SlmActivationInfo()
                .issuer(SlmActivationInfo.IssuerEnum.SLM)
                .server(commandLine.getOptionValue("licenseserver"))
                .accessKey(commandLine.getOptionValue("licenseaccesskey"));

        // Posted with a null query list; the server's reply body, when present, is echoed as
        // pretty-printed JSON.
        ApiResponse<String> stringApiResponse = executeRequest(virtServerApi, LICENSE_ENDPOINT_PATH, "POST", null, slmActivationInfo);
        String data = stringApiResponse.getData();
        if (data != null) {
            System.out.println(CommonTools.prettyJson(data));
        } else {
            CommonTools.printInfo("VirtServer did not respond with any data.");
        }
    }

    /**
     * Decision table: server plus file is an error; server plus access key is SLM; server alone is
     * floating JProd; file plus access key is an error; file alone is fixed JProd; access key
     * alone is SLM; none of them is an error.
     */
    private void guessLicenseType(CommandLine commandLine, VirtServerApi virtServerApi) throws ApiException {
        CommonTools.printInfo("Option --licenseissuer not specified, trying to guess license type.");
        if (commandLine.hasOption("licenseserver") && commandLine.hasOption("licensefile")) {
            CommonTools.exitWithErrorMessage("In combination with --activatelicense only one of "
                    + "--licenseserver, --licensefile can be specified.");
        } else if (commandLine.hasOption("licenseserver")) {
            if (commandLine.hasOption("licenseaccesskey")) {
                CommonTools.printInfo("Trying to install SLM license");
                activateSlmLicense(commandLine, virtServerApi);
            } else {
                CommonTools.printInfo("Trying to install Floating JProd license");
                activateFloatingLicense(virtServerApi, commandLine);
            }
        } else if (commandLine.hasOption("licensefile")) {
            if (commandLine.hasOption("licenseaccesskey")) {
                CommonTools.exitWithErrorMessage(
                        "In combination with --licensefile it is not allowed to also specify --licenseaccesskey. "
                                + "--licenseaccesskey is only allowed to be specified together with --licenseserver.");
            } else {
                CommonTools.printInfo("Trying to install Fixed JProd license");
                activateFixedLicense(virtServerApi, commandLine);
            }
        } else if (commandLine.hasOption("licenseaccesskey")) {
            CommonTools.printInfo("Trying to install SLM license");
            activateSlmLicense(commandLine, virtServerApi);
        } else {
            CommonTools.exitWithErrorMessage("In combination with --activatelicense one of --licenseaccesskey, "
                    + "--licenseserver or --licensefile must be specified. --licenseserver or --licensefile can not be "
                    + "specified together.");
        }
    }

    private void activateFloatingLicense(VirtServerApi virtServerApi, CommandLine commandLine) throws ApiException {
        String licenseServer = commandLine.getOptionValue("licenseserver");
        // find() with the greedy first group splits at the last colon that is followed by digits,
        // so "[::1]:5053" gives host "[::1]" and port "5053", and "licsrv:27000" gives host
        // "licsrv" and port "27000".
        Matcher matcher = floatingLicensePattern.matcher(licenseServer);
        if (!matcher.find()) {
            CommonTools.exitWithErrorMessage(String.format("Provided license server '%s' is not on form host:port", licenseServer));
        }
        String host = matcher.group(1);
        String port = matcher.group(2);
        try {
            // Digits matched by the pattern can still exceed the int range, as with port
            // "99999999999", which makes parseInt throw and lands in the catch below.
            FloatingLicenseServerInfo floatingLicenseServerInfo = new FloatingLicenseServerInfo()
                    .host(host)
                    .port(Integer.parseInt(port))
                    .issuer(FloatingLicenseServerInfo.IssuerEnum.JPROD);
            // Unlike the SLM path, the server's reply is not printed here.
            executeRequest(virtServerApi, LICENSE_ENDPOINT_PATH, "POST", null, floatingLicenseServerInfo);
        } catch (NumberFormatException e) {
            CommonTools.exitWithErrorMessage(String.format("Provided port '%s' is not an integer", port));
        }
    }

    private void activateFixedLicense(VirtServerApi virtServerApi, CommandLine commandLine) {
        String licenseFileName = commandLine.getOptionValue("licensefile");
        try {
            // The Client header is added to the ApiClient's default headers, the same way
            // executeRequest does for the other activation kinds.
            ApiClient apiClient = virtServerApi.getApiClient();
            apiClient.addDefaultHeader("Client", "CLI");

            // The request is built by hand as multipart form data with a file part, instead of
            // going through executeRequest.
            Request.Builder requestBuilder = buildMultiPartRequest(commandLine, apiClient, new File(licenseFileName));
            Map<String, String> headerParams = Map.of("Accept", APPLICATION_JSON);
            // Adds Accept: application/json to the builder so an error body can be read as JSON by
            // getMessage.
            apiClient.processHeaderParams(headerParams, requestBuilder);

            // OkHttp's synchronous execute does not throw on a non-2xx status, so success is
            // checked explicitly with isSuccessful.
            Response response = apiClient.getHttpClient().newCall(requestBuilder.build()).execute();
            if (!response.isSuccessful()) {
                // try-with-resources closes the body after getMessage has consumed it.
                try (ResponseBody body = response.body()) {
                    CommonTools.exitWithErrorMessage(String.format("Could not activate license: %s", getMessage(body)));
                }
            } else {
                // On success only this notice is printed; the response body is not shown.
                CommonTools.printInfo(
                        "From October 2023, file-based licensing will no longer be available and will be fully replaced by SmartBear ID-based licensing. "
                                + "Please contact your SmartBear Account Manager immediately to understand the steps involved in transitioning and get started. "
                                + "Learn more: https://support.vendor.example/docs/licensing/id-based/index.html");
            }
        } catch (IOException e) {
            // Any IOException ends up here, whether it comes from reading the file during the
            // upload or from the HTTP call itself.
            CommonTools.exitWithErrorMessage(String.format("Could not read license file '%s'", licenseFileName));
        }
    }

    /**
     * Reads the whole body as a JSON object and returns its "message" entry, or null when that key
     * is missing; {"message":"Invalid key"} yields "Invalid key".
     */
    private Object getMessage(ResponseBody body) throws IOException {
        return new Gson().fromJson(body.string(), HashMap.class).get("message");
    }

    private Request.Builder buildMultiPartRequest(CommandLine commandLine, ApiClient apiClient, File licenseFile) {
        // The builder has two parts: "activationInfo" holds the JSON from getActivationInfoJson,
        // and "file" holds the license file under its base name. Arguments are evaluated in order,
        // so missing name options are reported before an unsupported file extension.
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"activationInfo\""),
                        RequestBody.create(MediaType.parse(APPLICATION_JSON), getActivationInfoJson(commandLine)))
                .addPart(Headers.of("Content-Disposition",
                                String.format("form-data; name=\"file\"; filename=\"%s\"", licenseFile.getName())),
                        RequestBody.create(MediaType.parse(getFileContentType(licenseFile.getName())), licenseFile))
                .build();

        // The URL is the client's base path plus /license, the same path executeRequest targets
        // for the other activation kinds.
        return new Request.Builder()
                .url(apiClient.getBasePath() + LICENSE_ENDPOINT_PATH)
                .post(requestBody);
    }

    /**
     * Matching is case-insensitive: "LICENSE.ZIP" gives application/zip and "node.key" gives
     * application/octet-stream. Any other extension triggers the error, and null is returned.
     */
    private String getFileContentType(String fileName) {
        String fileContentType = null;
        String fileNameLowerCase = fileName.toLowerCase();
        if (fileNameLowerCase.endsWith(".key")) {
            fileContentType = APPLICATION_OCTET_STREAM;
        } else if (fileNameLowerCase.endsWith(".zip")) {
            fileContentType = APPLICATION_ZIP;
        } else {
            CommonTools.exitWithErrorMessage(String.format("Unknown type of license file '%s'. Supported file types are .key and .zip", fileName));
        }
        return fileContentType;
    }

    private String getActivationInfoJson(CommandLine commandLine) {
        // This one list drives both the option names shown in the error text and which options are
        // copied into the JSON.
        List<String> commandLineOptions = List.of("email", "firstname", "lastname",
                "title", "company", "address", "city", "zipcode", "state", "country", "phone");
        // Only email, firstname and lastname are required; each of the other fields is included
        // only when its option is given.
        if (!commandLine.hasOption("email") || !commandLine.hasOption("firstname") || !commandLine.hasOption("lastname")) {
            CommonTools.exitWithErrorMessage(String.format("Activation of fixed license require at least e-mail, firstname and lastname to be specified using "
                            + "--email, --firstname and --lastname. All available fields are: %s",
                    StringUtils.join(commandLineOptions.stream().map(option -> "--" + option).collect(Collectors.toList()), ", ")));
        }
        Map<String, String> activationInfo = new HashMap<>();
        for (String commandLineOption : commandLineOptions) {
            if (commandLine.hasOption(commandLineOption)) {
                // Three option names are camel-cased to form JSON keys and the rest are used
                // unchanged. For --firstname X --zipcode 123 --city Y the JSON holds firstName=X,
                // zipCode=123 and city=Y, with key order not fixed because a HashMap backs it.
                String jsonKey = switch (commandLineOption) {
                    case "firstname" -> "firstName";
                    case "lastname" -> "lastName";
                    case "zipcode" -> "zipCode";
                    default -> commandLineOption;
                };
                activationInfo.put(jsonKey, commandLine.getOptionValue(commandLineOption));
            }
        }
        return new GsonBuilder().create().toJson(activationInfo);
    }
}
