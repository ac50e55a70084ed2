package kotlinx.coroutines.flow.internal
