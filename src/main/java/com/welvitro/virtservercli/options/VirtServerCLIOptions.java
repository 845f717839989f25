/*
 * Builds the Apache Commons CLI option set for the VirtServer command-line client. The string
 * constants are the names passed to the option builders, so looking up a value by a constant finds
 * the option registered under it. initOptions registers each option with its argument count and
 * help text, and gives the project-file options a File type. The options cover virt deployment and
 * lifecycle, tags, login and user administration, server naming, and license activation with
 * contact details. initOptions returns a new Options object on every call.
 */
package com.welvitro.virtservercli.options;

import java.io.File;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class VirtServerCLIOptions {


	/**
	 * Short option names. Several have more than one letter; a token such as -pw matches the
	 * registered name pw as a whole rather than -p followed by w.
	 */
	public static final String DEPLOY = "d";
	public static final String DEPLOY_ALL = "deployall";
	public static final String HELP = "h";
	public static final String VERSION = "v";
	public static final String VIRT_NAME = "n";
	public static final String USERNAME = "u";
	public static final String PASSWORD = "pw";
	/**
	 * The _SHORT constant is registered as the short name and its partner as the long name, so -nu
	 * and --newusername select the same option.
	 */
	public static final String ADDED_USERNAME_SHORT = "nu";
	public static final String ADDED_USER_PASSWORD_SHORT = "npw";
	public static final String ADDED_USERNAME = "newusername";
	public static final String ADDED_USER_PASSWORD = "newuserpassword";
	public static final String DELETED_USERNAME_SHORT = "du";
	public static final String DELETED_USERNAME = "deletelogin";
	/**
	 * Unlike the adduser pair, these three serve as both short and long name, so -eu and --eu are
	 * the same option.
	 */
	public static final String EDIT_USERNAME = "eu";
	public static final String EDIT_USER_PASSWORD = "epw";
	public static final String EDIT_USER_ROLE = "er";
	public static final String PROJECT_PASSWORD = "ppw";
	public static final String PORT = "p";
	public static final String VIRT_SERVER = "s";
	public static final String REPLACE = "r";
	public static final String CLONE = "c";
	public static final String AUTO_START = "a";
	public static final String TIMEOUT = "t";

	// virtserver commands
	public static final String LIST = "ls";
	/**
	 * Most server operations are registered with the same string as short and long name, so -start
	 * and --start both work.
	 */
	public static final String START = "start";
	public static final String STOP = "stop";
	public static final String STOP_ALL = "stopall";
	public static final String DELETE = "delete";
	public static final String DELETE_ALL = "deleteall";
	public static final String UPDATE = "update";
	/**
	 * Tag operations: at, uat and ut each take two arguments, and the other tag options take one.
	 */
	public static final String ASSIGN_TAG = "at";
	public static final String UNASSIGN_TAG = "uat";
	public static final String CREATE_TAG = "ct";
	public static final String DELETE_TAG = "dt";
	public static final String UPDATE_TAG = "ut";
	public static final String START_WITH_TAG = "startwt";
	public static final String STOP_WITH_TAG = "stopwt";
	public static final String AUDIT = "audit";
	public static final String LEGACY = "legacy";

	// login credentials based commands
	public static final String LOGIN_COMMAND = "login";
	public static final String LOGOUT_COMMAND = "logout";
	public static final String ADDUSER_COMMAND = "adduser";
	public static final String DELETE_USER_COMMAND = "deleteuser";
	public static final String EDIT_USER_COMMAND = "edituser";
	public static final String ENUMERATE_USERS_COMMAND = "enumerateusers";

	/**
	 * getservername takes no argument; setservername takes the new name as its single argument.
	 */
	public static final String GET_SERVER_NAME_COMMAND = "getservername";
	public static final String SET_SERVER_NAME_COMMAND = "setservername";

	/**
	 * License commands take no argument; the license source and contact details come from the
	 * separate parameter options below.
	 */
	public static final String ACTIVATE_LICENSE = "activatelicense";
	public static final String DEACTIVATE_LICENSE = "deactivatelicense";
	public static final String GET_LICENSE = "getlicense";

	// parameters for license activation
	public static final String LICENSE_SERVER = "licenseserver";
	public static final String LICENSE_FILE = "licensefile";
	public static final String LICENSE_ACCESS_KEY = "licenseaccesskey";
	public static final String LICENSE_ISSUER = "licenseissuer";

	// contact parameters for fixed license activation
	public static final String EMAIL = "email";
	public static final String FIRSTNAME = "firstname";
	public static final String LASTNAME = "lastname";
	public static final String TITLE = "title";
	public static final String COMPANY = "company";
	public static final String ADDRESS = "address";
	public static final String CITY = "city";
	public static final String ZIPCODE = "zipcode";
	public static final String STATE = "state";
	public static final String COUNTRY = "country";
	public static final String PHONE = "phone";

	/**
	 * Not registered as an option itself; it only labels the file argument of deploy, deployall,
	 * stopall and deleteall in help output.
	 */
	public static final String PROJECT_FILE = "projectfile";
	
	public static Options initOptions() {

		Options result = new Options();

		// Options built without numberOfArgs take no argument and act as flags, so callers can
		// only test whether one is present.
		result.addOption(Option.builder(LOGIN_COMMAND).desc("Login to the server and get session token key.")
				.longOpt(LOGIN_COMMAND).build());
		result.addOption(Option.builder(LOGOUT_COMMAND).desc("Destroy current session and session key.")
				.longOpt(LOGOUT_COMMAND).build());
		// numberOfArgs(1) makes the parser consume the next token, so -update 7 yields the value
		// "7"; argName only sets the placeholder shown in help.
		result.addOption(Option.builder(UPDATE)
				.desc("Updates the metadata of a virt (port/autostart), takes deploymentID as argument")
				.longOpt(UPDATE).numberOfArgs(1).argName("deploymentid").build());

		result.addOption(Option.builder(DELETE)
				.desc("Used to remove a Virt from the VirtServer, takes deploymentID as argument").longOpt(DELETE)
				.numberOfArgs(1).argName("deploymentid").build());

		// optionalArg(true) lets the argument be left out: -deleteall alone parses with no value,
		// while -deleteall project.xml gives one. type(File.class) lets getParsedOptionValue
		// return the value as a File.
		result.addOption(Option.builder(DELETE_ALL).desc("Used to remove all Virts from the VirtServer")
				.longOpt(DELETE_ALL).numberOfArgs(1).optionalArg(true).argName(PROJECT_FILE).type(File.class).build());

		result.addOption(Option.builder(STOP)
				.desc("User to stop a virt on the VirtServer, takes deploymentID as argument").longOpt(STOP)
				.numberOfArgs(1).argName("deploymentid").build());

		// Same argument shape as deleteall, so the project file may be omitted.
		result.addOption(Option.builder(STOP_ALL).desc("Used to stop all Virts from the VirtServer")
				.longOpt(STOP_ALL).numberOfArgs(1).optionalArg(true).argName(PROJECT_FILE).type(File.class).build());

		result.addOption(Option.builder(START)
				.desc("Used to start a virt deployed on the VirtServer, takes deploymentID as argument").longOpt(START)
				.numberOfArgs(1).argName("deploymentid").build());

		// Four-argument form: short name ls, long name list, false for no argument, then the help
		// text.
		result.addOption(LIST, "list", false, "Lists all Virts currently deployed on VirtServer");

		// Unlike deleteall and stopall, the project file here is required, so a bare -d fails
		// parsing with a missing-argument error.
		result.addOption(
				Option.builder(DEPLOY).desc("Deploys a Virt to a VirtServer").longOpt("deploy").numberOfArgs(1)
						.argName(PROJECT_FILE).type(File.class).build());

		result.addOption(Option.builder(DEPLOY_ALL).desc("Deploys all Virts from a project to a VirtServer")
				.longOpt("deployall").numberOfArgs(1).argName(PROJECT_FILE).type(File.class).build());

		// The link to -d exists only in the help text; these options declare no group or
		// dependency, so replace and clone parse on their own.
		result.addOption(REPLACE, "replace", false,
				"Used in conjunction with -d to indicate that any conflicting virt on the server will be overwritten with the virt deployed");

		result.addOption(CLONE, "clone", false,
				"Used in conjunction with -d to indicate that any existing virt on the server will be kept and a new clone of the virt will deployed");

		// No type is set, so the value stays a String and "true" arrives as text.
		result.addOption(Option.builder(AUTO_START).desc(
				"If true, the Virt will start automatically when deployed or on VirtServer restart").numberOfArgs(1)
				.argName("autostartvirt").longOpt("autostart").build());

		result.addOption(Option.builder(VIRT_NAME)
				.desc("Used in conjunction with -d to specify the name of the Virt that you want to deploy: -n virtname")
				.numberOfArgs(1).argName("virtname").longOpt("name").build());

		// Login credentials; -u and -pw each take exactly one token.
		result.addOption(
				Option.builder(USERNAME).desc("Used to specify the username for VirtServer login: -u newUser")
						.numberOfArgs(1).argName("username").longOpt("user").build());

		result.addOption(Option.builder(PASSWORD)
				.desc("Used to specify the password used for VirtServer login: -pw secret").numberOfArgs(1)
				.argName("password").longOpt("password").build());

		// Values for adduser: the new account name and password, one token each.
		result.addOption(Option.builder(ADDED_USERNAME_SHORT)
				.desc("Used to specify the new username for VirtServer adduser: -nu testUser").numberOfArgs(1)
				.argName("username").longOpt(ADDED_USERNAME).build());

		result.addOption(Option.builder(ADDED_USER_PASSWORD_SHORT)
				.desc("Used to specify the new user password used for VirtServer login: -npw testPassword")
				.numberOfArgs(1).argName("password").longOpt(ADDED_USER_PASSWORD).build());
		
		result.addOption(Option.builder(DELETED_USERNAME_SHORT)
				.desc("Used to specify the removed user: -du deprecatedusername")
				.numberOfArgs(1).argName("username").longOpt(DELETED_USERNAME).build());
		
		// For edituser, -eu names the existing account, and -epw and -er carry its new password
		// and role.
		result.addOption(Option.builder(EDIT_USERNAME)
				.desc("Used to specify the edited user name: -eu existinguser")
				.numberOfArgs(1).argName("username").longOpt(EDIT_USERNAME).build());
		
		result.addOption(Option.builder(EDIT_USER_PASSWORD)
				.desc("Used to specify the edited user password: -epw newpassword")
				.numberOfArgs(1).argName("username").longOpt(EDIT_USER_PASSWORD).build());
		
		result.addOption(Option.builder(EDIT_USER_ROLE)
				.desc("Used to specify the edited user role: -er newrole")
				.numberOfArgs(1).argName("role").longOpt(EDIT_USER_ROLE).build());

		// The project password is a separate option from the login password given with -pw.
		result.addOption(Option.builder(PROJECT_PASSWORD)
				.desc("Used to specify the password for a project: -ppw secret").numberOfArgs(1).argName("password")
				.longOpt("projectpassword").build());

		// Port is kept as a String; no conversion of "1337" to a number happens here.
		result.addOption(Option.builder(PORT).desc(
				"Used in conjunction with -d and -update to specify the port the Virt should use when on the VirtServer: -p 1337")
				.numberOfArgs(1).argName("portnumber").longOpt("port").build());

		result.addOption(Option.builder(VIRT_SERVER)
				.desc("Used to specify where the VirtServer is located: -s 127.0.0.1:9090").numberOfArgs(1)
				.argName("server").longOpt("server").build());

		// numberOfArgs(2) makes the parser take two tokens: -at 42 beta yields ["42", "beta"] from
		// getOptionValues, in that order. The comma in argName is only a help label, not a
		// separator.
		result.addOption(Option.builder(ASSIGN_TAG)
				.desc("Assign the tags to Virtual API, takes deploymentId and tag as argument").numberOfArgs(2)
				.argName("deploymentId,tag").longOpt("assignTag").build());

		result.addOption(Option.builder(UNASSIGN_TAG)
				.desc("Un Assign the tags of a virt, takes deploymentId and tag as argument").numberOfArgs(2)
				.argName("deploymentId,tag").longOpt("unAssignTag").build());

		// Creating and deleting a tag each take a single token.
		result.addOption(Option.builder(CREATE_TAG).desc("Creates a tag, takes Tag as argument").numberOfArgs(1)
				.argName("tag").longOpt("createTag").build());

		result.addOption(
				Option.builder(DELETE_TAG).desc("Deletes a tag, takes Tag as argument").numberOfArgs(1).argName("tag")
						.longOpt("deleteTag").build());

		// Old tag first, then new: -ut blue green gives ["blue", "green"].
		result.addOption(Option.builder(UPDATE_TAG).desc("Updates a tag, takes old and new tag as arguments")
				.numberOfArgs(2).argName("oldTag,newTag").longOpt("updateTag").build());

		// Selects virts by tag rather than by deployment ID, with one tag per call.
		result.addOption(Option.builder(START_WITH_TAG)
				.desc("Used to start all VirtualAIP's having a tag specified as argument").numberOfArgs(1)
				.argName("tag").longOpt("startWithTag").build());

		result.addOption(Option.builder(STOP_WITH_TAG)
				.desc("Used to stop all VirtualAIP's having a tag specified as argument").numberOfArgs(1).argName("tag")
				.longOpt("stopWithTag").build());

		// Audit and legacy are flags with no argument.
		result.addOption(Option.builder(AUDIT)
				.desc("Prints audit log. Only available in VirtServer API v1.2").longOpt(AUDIT).build());

		result.addOption(Option.builder(LEGACY).desc("Allows for usage with older VirtServers").longOpt(LEGACY)
				.build());

		// Help and version use the four-argument form with no argument.
		result.addOption(HELP, "help", false, "Print usage");

		result.addOption(VERSION, "version", false, "Print version of CLI client");

		// Command options
		result.addOption(Option.builder(ADDUSER_COMMAND).desc("Add new user into virtserver database.")
				.longOpt(ADDUSER_COMMAND)
				.build());
		// User commands take no argument; the account values are given in the separate options
		// registered above.
		result.addOption(Option.builder(DELETE_USER_COMMAND).desc("Delete user from virtserver database.")
				.longOpt(DELETE_USER_COMMAND)
				.build());
		result.addOption(Option.builder(EDIT_USER_COMMAND).desc("Edit existing user from virtserver database.")
				.longOpt(EDIT_USER_COMMAND)
				.build());
		result.addOption(Option.builder(ENUMERATE_USERS_COMMAND).desc("Enumerate existing users from virtserver database.")
				.longOpt(ENUMERATE_USERS_COMMAND).build());
		result.addOption(Option.builder(GET_SERVER_NAME_COMMAND).desc("Return virtserver unique and friendly names.")
				.longOpt(GET_SERVER_NAME_COMMAND).build());
		result.addOption(Option.builder(SET_SERVER_NAME_COMMAND).desc("Set virtserver friendly names.")
				.numberOfArgs(1).argName("name").longOpt(SET_SERVER_NAME_COMMAND).build());
		// The 10 second default appears only in the help text; no default value is set, so
		// getOptionValue returns null when -t is absent.
		result.addOption(Option.builder(TIMEOUT)
						.desc("Connection timeout (seconds) to virtserver. Default 10 seconds.").numberOfArgs(1)
						.argName("seconds").longOpt("timeout").build());

		// license activation commands
		result.addOption(Option.builder(ACTIVATE_LICENSE)
				.desc("Activate a license. Must be combined with either --licenseserver or --licensefile")
				.longOpt(ACTIVATE_LICENSE).build());
		// Deactivating and reading the license take no values.
		result.addOption(Option.builder(DEACTIVATE_LICENSE)
				.desc("Deactivate the installed license.")
				.longOpt(DEACTIVATE_LICENSE).build());
		result.addOption(Option.builder(GET_LICENSE)
				.desc("Get information about installed license.").longOpt(GET_LICENSE)
				.build());

		// license activation parameters
		result.addOption(Option.builder(LICENSE_SERVER).desc("Floating license server on form host:port or an SLM server on the form [protocol://]host[:port], where protocol may be http or https.")
				.numberOfArgs(1).argName("server").longOpt(LICENSE_SERVER).build());
		// Each license parameter takes one token; the rules in the help text, such as server or
		// file and issuer only with a server, are not checked by these options.
		result.addOption(Option.builder(LICENSE_FILE).desc("Path to license file of type .key or .zip containing license key.")
				.numberOfArgs(1).argName("file").longOpt(LICENSE_FILE).build());
		result.addOption(Option.builder(LICENSE_ACCESS_KEY).desc("Access key used to connect to an SLM server.")
				.numberOfArgs(1).argName("key").longOpt(LICENSE_ACCESS_KEY).build());
		result.addOption(Option.builder(LICENSE_ISSUER).desc("Which licensing technology is used. Only used together with --licenseserver. Must be either SLM or JPROD.")
				.numberOfArgs(1).argName("issuer").longOpt(LICENSE_ISSUER).build());


		// Contact options for fixed license activation.
		result.addOption(Option.builder(EMAIL)
				.desc("Contact person E-mail address. Required for fixed license activation.")
				.numberOfArgs(1).argName("email").longOpt(EMAIL).build());
		// Contact fields take one token each; which ones are required is stated only in the help
		// text, and none is marked required here.
		result.addOption(Option.builder(FIRSTNAME)
				.desc("Contact person first name.  Required for fixed license activation.")
				.numberOfArgs(1).argName("firstname").longOpt(FIRSTNAME).build());
		result.addOption(Option.builder(LASTNAME)
				.desc("Contact person last name. Required for fixed license activation.")
				.numberOfArgs(1).argName("lastname").longOpt(LASTNAME).build());
		result.addOption(Option.builder(TITLE)
				.desc("Contact person title. Optional for fixed license activation.")
				.numberOfArgs(1).argName("title").longOpt(TITLE).build());
		result.addOption(Option.builder(COMPANY)
				.desc("Company name. Optional for fixed license activation.")
				.numberOfArgs(1).argName("company").longOpt(COMPANY).build());
		result.addOption(Option.builder(ADDRESS)
				.desc("Company street address. Optional for fixed license activation.")
				.numberOfArgs(1).argName("address").longOpt(ADDRESS).build());
		result.addOption(Option.builder(CITY)
				.desc("Company city. Optional for fixed license activation.")
				.numberOfArgs(1).argName("city").longOpt(CITY).build());
		// The space in argName only changes how help prints the placeholder.
		result.addOption(Option.builder(ZIPCODE)
				.desc("Company zip code. Optional for fixed license activation.")
				.numberOfArgs(1).argName("zip code").longOpt(ZIPCODE).build());
		result.addOption(Option.builder(STATE)
				.desc("Company state. Optional for fixed license activation.")
				.numberOfArgs(1).argName("state").longOpt(STATE).build());
		result.addOption(Option.builder(COUNTRY)
				.desc("Company country. Optional for fixed license activation.")
				.numberOfArgs(1).argName("country").longOpt(COUNTRY).build());
		result.addOption(Option.builder(PHONE)
				.desc("Contact person phone number. Optional for fixed license activation.")
				.numberOfArgs(1).argName("phone").longOpt(PHONE).build());

		// No option is marked required and no groups are defined, so any combination of these
		// options parses as long as each gets its arguments.
		return result;
	}
}
