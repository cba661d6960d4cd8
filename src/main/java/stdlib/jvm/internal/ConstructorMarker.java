package stdlib.jvm.internal;

public final class ConstructorMarker {
}
