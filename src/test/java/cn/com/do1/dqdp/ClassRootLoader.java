/*
 * Passes every resource lookup to the previous context class loader except the exact name "/", for
 * which it returns the folder's URL. install creates the folder, then replaces the thread's
 * context loader, so it has to run before anything reads the class root.
 */
package cn.com.do1.dqdp;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Test helper: a context class loader that answers getResource("/") with a folder, as Tomcat's
 * web-app class loader answers it with WEB-INF/classes, which DqdpAppContext reads when first loaded.
 */
public class ClassRootLoader extends ClassLoader {
	private final File root;

	private ClassRootLoader(File root) {
		super(Thread.currentThread().getContextClassLoader());
		this.root = root;
	}

	@Override
	public URL getResource(String name) {
		if (!"/".equals(name)) {
			return super.getResource(name);
		}
		try {
			return root.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes the folder the class root of the current thread. */
	public static void install(File root) {
		root.mkdirs();
		Thread.currentThread().setContextClassLoader(new ClassRootLoader(root));
	}
}
