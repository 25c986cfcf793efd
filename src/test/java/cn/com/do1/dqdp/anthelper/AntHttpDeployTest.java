/*
 * Runs the HTTP deploy Ant task against a local echo server, whose log records the method, path,
 * content type and body of each request. One test drives the example build file through Ant's own
 * project setup. The other builds tasks by hand and checks that execute refuses them. The server
 * is created in the constructor, and JUnit makes a new instance per test method, so each test gets
 * its own server and log.
 */
package cn.com.do1.dqdp.anthelper;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.apache.http.client.HttpResponseException;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

import cn.com.do1.dqdp.httphelper.EchoServer;

public class AntHttpDeployTest {
	EchoServer s;

	public AntHttpDeployTest() throws Exception {
		s = new EchoServer();
	}

	@Test
	public void exampleBuildRunsItsChainsInOrder() throws Exception {
		Project project = new Project();
		project.init();
		File build = new File("example/ant/build.xml").getAbsoluteFile();
		project.setUserProperty("ant.file", build.getPath()); // as Ant's Main sets it
		project.setUserProperty("base.url", s.url + "/dqdp");
		ProjectHelper.configureProject(project, build);
		project.executeTarget(project.getDefaultTarget());
		// the parameter of type file turns the third chain into an upload
		assertEquals(Arrays.asList("GET /dqdp/ null ", "POST /dqdp/ application/x-www-form-urlencoded app=dqdp&step=deploy",
				"POST /dqdp/ multipart/form-data "), s.log);
	}

	static HttpChain chain(AntHttpDeploy deploy, String url, String https) {
		HttpChain chain = deploy.createHttpChain();
		chain.setUrl(url);
		chain.setMethod("get");
		chain.setHttps(https);
		return chain;
	}

	/**
	 * Returns the BuildException so its cause can be checked; an execute that succeeds fails the
	 * test.
	 */
	static BuildException refused(AntHttpDeploy deploy) {
		try {
			deploy.execute();
		} catch (BuildException e) {
			return e;
		}
		throw new AssertionError("not refused");
	}

	@Test
	public void refusals() throws Exception {
		// A task without a chain is refused, and so is one whose only chain has https set to true.
		refused(new AntHttpDeploy());
		AntHttpDeploy deploy = new AntHttpDeploy();
		chain(deploy, s.url + "/a", "true");
		refused(deploy);
		deploy = new AntHttpDeploy();
		chain(deploy, s.url + "/fail", "false");
		chain(deploy, s.url + "/b", null);
		// the first failing chain ends the build: the chain after it never runs
		assertEquals(500, ((HttpResponseException) refused(deploy).getCause()).getStatusCode());
		assertEquals(Arrays.asList("GET /fail null "), s.log);
	}
}
