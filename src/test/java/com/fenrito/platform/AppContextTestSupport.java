package com.fenrito.platform;

import javax.servlet.ServletContext;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

/**
 * The one Spring fixture of the test suite: the root (both files of web.xml's contextConfigLocation) and
 * DispatcherServlet contexts of web.xml over src/main/webapp.
 * Every test class that needs the program's contexts extends this class and declares no context of its own, so the
 * Spring test context cache starts the root context (its Quartz scheduler, caches, SpringContextHolder ...) once per
 * JVM. The root context is made the current web application context, as ContextLoaderListener makes it.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({ @ContextConfiguration(name = "root", locations = { "classpath:spring/applicationContext.xml",
		"classpath:spring/mobile-services.xml" }),
		@ContextConfiguration(name = "mvc", locations = "classpath:spring/spring-mvc.xml") })
public abstract class AppContextTestSupport {

	/** The DispatcherServlet context; its parent is the root context. */
	@Autowired
	protected WebApplicationContext mvcContext;

	@Before
	public void registerRootContext() {
		WebApplicationContext root = (WebApplicationContext) mvcContext.getParent();
		if (ContextLoader.getCurrentWebApplicationContext() != root) {
			// the test framework has put the root context on the servlet context; ContextLoader registers it again
			ServletContext servletContext = root.getServletContext();
			servletContext.removeAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
			new ContextLoader(root).initWebApplicationContext(servletContext);
		}
	}
}
