/*
 * Guice bindings for RoboGuice injection: one shared ConstantLengthInterpolator for IInterpolator,
 * a SceneManager singleton built as soon as the injector is, SmartPrint as the log printer, and
 * StickmanApp from its static instance.
 */
package ru.prinoto.stickman;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;

import roboguice.util.Ln;

import ru.prinoto.stickman.interpolator.ConstantLengthInterpolator;
import ru.prinoto.stickman.interpolator.IInterpolator;
import ru.prinoto.stickman.utils.SmartPrint;

public class RoboguiceModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(IInterpolator.class).to(ConstantLengthInterpolator.class).in(Scopes.SINGLETON);
		bind(SceneManager.class).asEagerSingleton();
		bind(Ln.Print.class).to(SmartPrint.class);
	}
	
	@Provides
	StickmanApp provideApp() {
		// Returns whatever sInstance holds when injection happens.
		return StickmanApp.sInstance;
	}

}
