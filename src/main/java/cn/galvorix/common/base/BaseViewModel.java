package cn.galvorix.common.base;

/**
 * Common base of the view models in cn.galvorix.viewModel: they hold the static request helpers
 * that turn a Retrofit reply into a result callback and register the call with its screen.
 */
public class BaseViewModel {
}
