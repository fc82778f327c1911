#version 120
// Water surface. The quad is given in world coordinates, so gl_Vertex is the world position.

varying vec4 proj;      // clip-space position, for the screen-space texture lookups
varying vec3 worldPos;
varying vec3 eyePos;     // for per-fragment fog over the large quad

void main()
{
    gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
    proj = gl_Position;
    worldPos = gl_Vertex.xyz;
    gl_TexCoord[1] = gl_MultiTexCoord1;   // scrolling 3D noise coordinates
    eyePos = (gl_ModelViewMatrix * gl_Vertex).xyz;
}
