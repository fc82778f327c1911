#version 120
// Blends the reflection and refraction textures (drawn from the same camera) by the view angle,
// moved a little by the noise normal, tinted by waterColor, with a highlight from lightPos.

uniform sampler2D reflection;
uniform sampler3D normalMap3d;
uniform sampler2D refraction;
uniform vec4 waterColor;
uniform vec4 lightPos;
uniform vec4 cameraPos;

varying vec4 proj;
varying vec3 worldPos;
varying vec3 eyePos;

void main()
{
    // The noise map holds signed bytes (x, y, z) with z out of the surface.
    vec3 s = texture3D(normalMap3d, gl_TexCoord[1].stp).rgb * 255.0;
    s -= step(127.5, s) * 256.0;
    vec3 n = normalize(vec3(s.x, s.z, s.y) / 127.0);

    // Small waves on top: integer frequencies of the scrolling coordinates and anim*2pi,
    // so they loop seamlessly as moveX and anim wrap. g is the slope of the wave height.
    vec2 p = gl_TexCoord[1].xy * 6.2831853;
    float t = gl_TexCoord[1].z * 6.2831853;
    vec2 g = 0.03 * cos(2.0 * p.x + p.y + 2.0 * t) * vec2(2.0, 1.0)
           + 0.02 * cos(3.0 * p.y - p.x + 3.0 * t) * vec2(-1.0, 3.0)
           + 0.012 * cos(5.0 * p.x - 2.0 * p.y - 4.0 * t) * vec2(5.0, -2.0);
    n = normalize(n - vec3(g.x, 0.0, g.y));

    vec2 uv = proj.xy / proj.w * 0.5 + 0.5;
    uv = clamp(uv + n.xz * 0.03, 0.001, 0.999);

    vec3 v = normalize(cameraPos.xyz - worldPos);
    float fresnel = 0.02 + 0.98 * pow(1.0 - max(dot(v, n), 0.0), 5.0);

    vec4 refl = texture2D(reflection, uv);
    vec4 refr = mix(texture2D(refraction, uv), waterColor, 0.5);
    vec4 color = mix(refr, refl, fresnel);

    vec3 l = normalize(lightPos.xyz - worldPos);
    float spec = pow(max(dot(n, normalize(l + v)), 0.0), 200.0);
    color.rgb += spec * vec3(1.0, 1.0, 0.8);

    float fog = clamp(exp(-gl_Fog.density * length(eyePos)), 0.0, 1.0);
    gl_FragColor = vec4(mix(gl_Fog.color.rgb, color.rgb, fog), 1.0);
}
